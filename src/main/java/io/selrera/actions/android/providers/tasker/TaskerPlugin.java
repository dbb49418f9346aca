package io.selrera.actions.android.providers.tasker;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

/**
 * The part of Tasker's plug-in protocol this app uses: a request id travels in the pass-through
 * bundle of a REQUEST_QUERY broadcast, and Tasker hands the same bundle back with the QUERY_CONDITION
 * it then sends, so the query can be matched to the request.
 */
public final class TaskerPlugin {
    private static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    private static final String EXTRA_PASS_THROUGH_MESSAGE_ID = "net.dinglisch.android.tasker.extras.PASS_THROUGH_MESSAGE_ID";
    private static final Random random = new Random();

    private TaskerPlugin() {
    }

    public static final class Helper {
        private Helper() {
        }

        /** Puts a new positive request id into the intent's pass-through bundle and returns it. */
        public static int addRequestId(Intent intent) {
            Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            if (passThrough == null) {
                passThrough = new Bundle();
            }
            int id = random.nextInt(Integer.MAX_VALUE);
            passThrough.putInt(EXTRA_PASS_THROUGH_MESSAGE_ID, id);
            intent.putExtra(EXTRA_PASS_THROUGH_DATA, passThrough);
            return id;
        }

        /** The request id in the intent's pass-through bundle, or -1 when it carries none. */
        public static int getRequestId(Intent intent) {
            Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            return passThrough == null ? -1 : passThrough.getInt(EXTRA_PASS_THROUGH_MESSAGE_ID, -1);
        }
    }
}
