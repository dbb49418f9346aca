package io.selrera.app;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Each test starts on a fresh install: the app's databases (/data/data/io.selrera.app, where sqldroid keeps them) that
 * an earlier test's app wrote are removed before the next test's app boots, so no account, button or provider login
 * reaches a later test. Surefire runs it for every test (the pom's listener property).
 */
public class FreshInstall extends RunListener {
    @Override
    public void testStarted(Description description) {
        File[] files = new File("/data/data/io.selrera.app").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
