package com.eltevio.radio.mobile.android;

/**
 * Generated holder for the permission name; its prefix follows the application ID.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to register for third party push (C2D Messaging)
     */
    public static final String C2D_MESSAGE = "com.eltevio.franceradio.android.permission.C2D_MESSAGE";
  }
}
