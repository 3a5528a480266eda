package pal

/** Gives the PAL nonce of an ad request, which the ad's tracking URLs carry in their [PALN] macro. */
interface PalNonceHandler {
    val nonce: String?
}
