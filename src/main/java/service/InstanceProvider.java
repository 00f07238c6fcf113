/*
 * Eagerly built singleton whose getConfig returns null and whose identity returns its argument
 * unchanged.
 */
package service;

import config.Config;

import payload.Payload;

public class InstanceProvider {
    private static final InstanceProvider instance = new InstanceProvider();

    public static InstanceProvider getInstance() {
        return instance;
    }

    public Config getConfig() {
        return null;
    }

    public Payload identity(final Payload payload) {
        return payload;
    }
}
