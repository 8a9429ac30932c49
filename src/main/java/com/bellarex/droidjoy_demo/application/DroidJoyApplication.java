/*
 * Holds the app-wide Billing object, which ShopActivity reaches through from and getBilling to
 * build its billing client. Billing gets this application and a key provider whose key is produced
 * from an encoded literal by StringCodec.
 */
package com.bellarex.droidjoy_demo.application;

import android.app.Activity;
import android.app.Application;

import billing.Billing;

import codec.StringCodec;

public class DroidJoyApplication extends Application {

    /**
     * Built during the application's construction, so the same instance is returned by every
     * getBilling call.
     */
    private final Billing billing = new Billing(this, new Billing.KeyProvider() {
        @Override
        public String getPublicKey() {
            // Converts the literal's bytes with StringCodec and turns the result into a String
            // using the platform's default charset.
            return new String(StringCodec.convert("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFvNHpwUWtaK0VCSjJH\nUnFEOWpUdEd1NGdudlpuaEFPNmJMTDE3eVhOcFBtT3pESzZYNU1IbXNlVTVucXkxb3hublpNWUtO\nOWJVL1Q5MnFaYkk0bHV4TDcySk4yMHRuOUZXNjZzKzBoVThKRTFWVjhUMFNPaTBNaFoxbk1OUXhw\nSEo1MVZTdE1WOFlEVVIvNFB0c2pnNS92Yll1V01kbkF3OGJWUG4wbFNLWExZQ2RPYkhVdzRtZGdF\nMUhPaWd5WmZmcmIwMG1SdXVXMGpEQXVQUmtRTFB4RzZBNURNTU9yS3VBM1J1NVlCZGU3blVna1Bt\ndWRrbFVQdkR1L3d0eXdHaFB2bDU1VUZOWmVYeFVHbjNneS9VZmU2Z3QwdG9BM3U4bStmakQ0S1Ns\nMlUrOG94NWlyOW9hL3FRSzdSVjVjdE9CeGNnZUpvYVZ1ZzBmVWlyOGVPendJREFRQUI=\n".getBytes()));
        }
    });

    public static DroidJoyApplication from(Activity activity) {
        // The cast throws ClassCastException if the activity's application object is of another
        // class.
        return (DroidJoyApplication) activity.getApplication();
    }

    public Billing getBilling() {
        return billing;
    }
}
