package com.google.android.tv.support.remote.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.tv.remote.credentials.CredentialStore;

/**
 * Creates and initializes the shared CredentialStore in the background,
 * off the main thread.
 */

public class ClientInitTask extends AsyncTask<Context, Void, CredentialStore> {

  /**
   * Created once and reused by later tasks, so only the first task's Context reaches the
   * CredentialStore constructor.
   */
  static CredentialStore sharedClient;

  @Override
  protected CredentialStore doInBackground(Context... params) {
    if (sharedClient == null) {
      sharedClient = new CredentialStore(params[0]);
      if (!sharedClient.isInitialized())
        sharedClient.initialize();
    }

    return sharedClient;
  }

}
