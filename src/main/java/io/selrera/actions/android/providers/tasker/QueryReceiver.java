package io.selrera.actions.android.providers.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.selrera.actions.android.providers.TaskerProvider;
import io.selrera.actions.android.providers.TaskerProviderExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Threads;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the "query" BroadcastReceiver for a Locale Plug-in condition.
 * <p>
 * The query is handled on another thread while onReceive() waits for it, and the condition is
 * reported as satisfied when a pending request id for the queried event is found.
 */
public final class QueryReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger(QueryReceiver.class);

    /**
     * @param context {@inheritDoc}.
     * @param intent  the incoming query condition Intent, carrying the plug-in bundle.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction())) {
            logger.debug("Invalid intent action: " + intent.getAction());
            return;
        }

        // These checks run before the extras are read.
        IntentChecks.checkIntent(intent);

        final Bundle extras = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        IntentChecks.checkBundle(extras);

        if (TaskerBundles.isValidQuery(extras)) {
            // onReceive blocks until handleQuery counts down, so any result code it sets is in
            // place when onReceive returns.
            CountDownLatch latch = new CountDownLatch(1);
            Threads.getInstance().submit(() -> handleQuery(extras, intent, latch));
            try {
                latch.await();
            } catch (InterruptedException ie) {
                // On interrupt the wait ends early and the result code may not be set yet.
                logger.error("", ie);
            }
        } else {
            logger.error("invalid bundle");
        }
    }

    private void handleQuery(Bundle extras, Intent intent, CountDownLatch latch) {
        try {
            String event = extras.getString("event_uuid");
            TaskerProviderExecuter taskerProviderExecuter = (TaskerProviderExecuter) Executor.getInstance().getProviderExecuter(TaskerProvider.Type.TASKER);
            int requestCode = TaskerPlugin.Helper.getRequestId(intent);
            // A request id of -1 is never looked up, so the condition stays unsatisfied.
            if (requestCode != -1 && taskerProviderExecuter.hasRequestId(event, requestCode)) {
                // The id is removed on a match, so each pending request satisfies the condition
                // once.
                taskerProviderExecuter.deleteRequestId(event, requestCode);
                // condition satisfied
                setResultCode(16);
            }
        } catch (Throwable t) {
            logger.error("", t);
        }
        // Outside the try, so the waiting receiver is released even when the query throws.
        latch.countDown();
    }

}
