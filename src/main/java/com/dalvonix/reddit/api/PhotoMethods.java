/*
 * Declares photo uploads from raw bytes, or from a file with downScale and an optional angle.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.bean.Pic;

public interface PhotoMethods {

    Pic uploadPhoto(byte[] picBytes);
    
    Pic uploadPhoto(String file,long downScale);
    
    Pic uploadPhoto(String file,long downScale,int angle);
}
