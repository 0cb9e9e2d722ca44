/*
 * Shares one DefaultDeviceDataSource per service-id list among callers and counts the references
 * to it. getDataSource treats an empty list like null, creates the entry on the first request and
 * increments its count. removeDataSource finds the entry through the source's own service ids and
 * decrements the count. At zero it drops the entry and tears the source down on a worker thread,
 * so each get should be paired with one remove.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultDeviceDataSourceCache {
   private static final String TAG = "DefaultDeviceDataSourceCache";
   @Concurrency.GuardedBy("dataSourceMap")
   private static Map<List<String>, DefaultDeviceDataSourceCache.DataSourceEntry> dataSourceMap = new HashMap();

   public static DefaultDeviceDataSource getDataSource(List<String> sids) {
      Log.debug("DefaultDeviceDataSourceCache", "getDataSource: dataSourceMap instance:" + dataSourceMap);
      // Empty and null share one source, matching removal, where a source built with null reports
      // null service ids.
      if (sids != null && sids.isEmpty()) {
         sids = null;
      }

      synchronized(dataSourceMap) {
         DefaultDeviceDataSourceCache.DataSourceEntry dataSourceEntry = (DefaultDeviceDataSourceCache.DataSourceEntry)dataSourceMap.get(sids);
         if (dataSourceEntry == null) {
            Log.debug("DefaultDeviceDataSourceCache", "getDataSource: creating new data source:" + sids);
            dataSourceEntry = new DefaultDeviceDataSourceCache.DataSourceEntry(sids);
            dataSourceMap.put(sids, dataSourceEntry);
         }

         dataSourceEntry.incrementRefCount();
         return dataSourceEntry.defaultDeviceDataSource;
      }
   }

   public static void removeDataSource(DefaultDeviceDataSource defaultDeviceDataSource) {
      if (defaultDeviceDataSource != null) {
         // A copy of the filter, equal to the key stored at creation; a source that is not in the
         // map, such as one already fully released, is ignored.
         List<String> sids = defaultDeviceDataSource.getServiceIds();
         synchronized(dataSourceMap) {
            DefaultDeviceDataSourceCache.DataSourceEntry dataSourceEntry = (DefaultDeviceDataSourceCache.DataSourceEntry)dataSourceMap.get(sids);
            if (dataSourceEntry == null) {
               return;
            }

            dataSourceEntry.decrementRefCount();
            // At zero the entry leaves the map first, so a later getDataSource creates a new
            // source instead of reusing the one being torn down.
            if (!dataSourceEntry.isInUse()) {
               dataSourceMap.remove(sids);
               dataSourceEntry.tearDownDataSource();
            }

            Log.debug("DefaultDeviceDataSourceCache", "removeDataSource: after remove dataSourceMap instance:" + dataSourceMap);
         }
      }
   }

   public static class DataSourceEntry {
      private DefaultDeviceDataSource defaultDeviceDataSource = null;
      /**
       * Number of getDataSource calls not yet matched by a removeDataSource call.
       */
      private int refCount = 0;

      private DataSourceEntry(List<String> sids) {
         this.defaultDeviceDataSource = new DefaultDeviceDataSource(sids);
      }

      private synchronized void incrementRefCount() {
         ++this.refCount;
         Log.debug("DefaultDeviceDataSourceCache", "incrementRefCount: sid " + this.defaultDeviceDataSource.getServiceIds() + " new refCount " + this.refCount);
      }

      private synchronized void decrementRefCount() {
         --this.refCount;
         Log.debug("DefaultDeviceDataSourceCache", "decrementRefCount: sid " + this.defaultDeviceDataSource.getServiceIds() + " new refCount " + this.refCount);
      }

      private synchronized boolean isInUse() {
         return this.refCount > 0;
      }

      /**
       * Runs tearDown on a worker instead of under the map lock; tearDown then posts its own work
       * to the WP thread.
       */
      private void tearDownDataSource() {
         ThreadUtils.runInWorker("DefaultDeviceDataSourceCache_tearDn", new Runnable() {
            @Override
            public void run() {
               DataSourceEntry.this.defaultDeviceDataSource.tearDown();
            }
         });
      }
   }
}
