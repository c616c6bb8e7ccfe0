/*
 * Stand-in for Rollbar's task that names the person (here the device) that reports come from.
 */
package com.rollbar.android;

public class h implements Runnable {
    private final String id;
    private final String username;
    private final String email;

    public h(String id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }

    @Override
    public void run() {
        d.a.person = id + "/" + username + "/" + email;
    }
}
