/*
 * JUnit RunListener that calls StandInServer.start once before the whole run and stop once after
 * it, so all test classes in the JVM share one server and its store.
 */
package cn.lannedor.flygift.emoji.host;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import example.server.StandInServer;

/**
 * Host part, registered in surefire's configuration: starts the server stand-in before the tests
 * (and the start runner) and stops it after them. It runs outside Robolectric's sandbox, so the
 * server's classes and store exist once per test JVM.
 */
public class StandInServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StandInServer.stop();
    }
}
