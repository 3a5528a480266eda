// Stand-in for Firebase (com.google.firebase.Firebase), which is not served here: the entry of the Firebase services.
package com.google.firebase

object Firebase
