package zx

/** A login repository, as LoginRepoProvider hands it to the app. */
interface LoginStatusProvider
