/*
 * Splash screen that fades the logo in, then after 2.5 seconds slides a caption up and moves on to
 * MainActivity. The delayed Handler callback drives the rest. goToMainActivity either launches
 * MainActivity at once, when write-external-storage permission is held, or asks for it through
 * EasyPermissions with request code 111. onRequestPermissionsResult then launches MainActivity for
 * that code once the dialog is answered.
 */
package com.valdalor.fatawarazwiya

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        // Let the layout extend beyond the screen bounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen bounds, under the system
            // bars.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        val logoMove1: Animation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in_splash)
        val mImageViewSplash: ImageView = findViewById(R.id.splashIV)

        mImageViewSplash.startAnimation(logoMove1)

        // A no-argument Handler posts to the current thread's looper, here the main thread, so the
        // views can be touched in the callback.
        Handler().postDelayed({

            val mTextViewSplash: TextView = findViewById(R.id.splashTV)
            mTextViewSplash.text=resources.getString(R.string.edu_apps)
            mTextViewSplash.startAnimation(AnimationUtils.loadAnimation(this@SplashActivity, R.anim.slide_up_splash))
            // Once the user has left with back, nothing more opens.
            if (!isFinishing) goToMainActivity()

        }, 2500)
    }

    /**
     * navigate to main activity
     */
    private fun goToMainActivity() {

        if (hasStoragePermissions()) {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish()
        } else {
            askForPermission()
        }

    }

    // Method to Ask permission
    private fun askForPermission() {
        // The check is repeated so a request is made only while the permission is still missing.
        if (!hasStoragePermissions()) EasyPermissions.requestPermissions(this,
            resources.getString(R.string.storage_permission), 111,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // Method to Check permission
    private fun hasStoragePermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    // Method to receive / handle permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only code 111, the one used in askForPermission, is handled. Other codes fall through
        // without reaching super.
        when (requestCode) {
            111 -> {
                // MainActivity starts whatever grantResults holds, so denying the permission still
                // moves on.
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}
