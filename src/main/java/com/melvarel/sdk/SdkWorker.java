package com.melvarel.sdk;

import androidx.work.ListenableWorker;

/**
 * Declares no members beyond what ListenableWorker provides.
 */
public class SdkWorker extends ListenableWorker{
}
