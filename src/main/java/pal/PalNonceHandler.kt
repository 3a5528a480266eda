package pal

/** Gives the PAL nonce of an ad request. */
interface PalNonceHandler
