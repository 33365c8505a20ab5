/*
 * Declares one call that stores a user name and password.
 */
package com.dalvonix.reddit.api;

public interface CacheMethods {

    void saveUserNameAndPasword(String userName, String password);
}
