/*
 * Stand-in for Firebase (FirebaseApp and its ktx entry point). The real SDK needs project
 * credentials and reaches hosted services, which no run here may; these stand-ins keep the
 * called members and log what they are given.
 */
package com.google.firebase

import android.content.Context
import org.slf4j.LoggerFactory

class FirebaseApp private constructor() {
    companion object {
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            LoggerFactory.getLogger("Firebase").info("initializeApp {}", context.packageName)
            return FirebaseApp()
        }
    }
}
