package app.ads.impl

/** Fires the impression and tracking URLs of an ad manager's ads. */
interface ImpressionsAndTrackingsReporting
