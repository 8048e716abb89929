/*
 * Watches connectivity broadcasts and, when the active network is connected or connecting,
 * resubmits the feedback payloads stored as retryable in FeedbackDatabase. onCreate builds and
 * registers the receiver, onStartCommand registers it again only when the flag is clear, and
 * onDestroy unregisters it. resubmitQueuedFeedback builds one shared FeedbackSubmitter and a
 * SubmitTask per payload, each with its own ResubmitResponseCallback. On success that callback
 * calls removeFromRetryQueue, which deletes the row so later broadcasts skip it.
 */
package com.lorrovia.sdk.ubform.net

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.IBinder
import com.lorrovia.sdk.ubform.SdkComponents
import com.lorrovia.sdk.ubform.SdkConfiguration
import com.lorrovia.sdk.ubform.database.FeedbackDatabase
import com.lorrovia.sdk.ubform.logging.Logger
import com.lorrovia.sdk.ubform.net.http.NetworkClient
import com.lorrovia.sdk.ubform.sdk.submission.FeedbackSubmitter
import org.json.JSONObject

class FeedbackResubmissionService : Service() {

   private val submitAction = "com.lorrovia.sdk.ubform.net.action.SUBMIT"

   private lateinit var connectivityReceiver: BroadcastReceiver

   /**
    * Keeps the same receiver from being registered twice, since onStartCommand runs on every start
    * request while onCreate runs once per instance.
    */
   private var receiverRegistered = false

   override fun onCreate() {
      super.onCreate()
      connectivityReceiver = object : BroadcastReceiver() {
         override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, and a connecting state
            // also counts, so a retry can begin before the link is fully up.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
               resubmitQueuedFeedback(this@FeedbackResubmissionService)
               Logger.log("online")
            } else {
               Logger.log("offline")
            }
         }
      }

      registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
      receiverRegistered = true
   }

   override fun onDestroy() {
      super.onDestroy()
      // Releases the receiver registered in onCreate so it does not outlive the service.
      unregisterReceiver(connectivityReceiver)
   }

   override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
      if (!receiverRegistered) {
         registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
         receiverRegistered = true
      }
      return super.onStartCommand(intent, flags, startId)
   }

   override fun onBind(intent: Intent): IBinder? {
      return null
   }

   companion object {

      fun resubmitQueuedFeedback(service: FeedbackResubmissionService) {
         val feedbackDatabase = FeedbackDatabase.getInstance(service)
         val feedbackList = feedbackDatabase.retryablePayloads
         Logger.log("Handle submit retryable size: " + feedbackList.size)

         // The configuration, client and request factory all come from the SdkComponents
         // dependency holder, so that holder has to be populated before a connectivity change
         // reaches this point.
         val dependencies = SdkComponents.Dependencies.get()
         val configuration: SdkConfiguration = dependencies.configuration()
         val client: NetworkClient = dependencies.networkClient()
         val factory: RequestFactory = dependencies.requestFactory()

         val feedbackSubmitter = FeedbackSubmitter(
            client,
            factory,
            configuration
         )

         for (payload in feedbackList) {
            Logger.log("Handle submit retrying " + payload.id)
            // Each payload gets its own callback, so a success removes exactly that payload's id
            // and no other.
            val callback = ResubmitResponseCallback(service, payload)

            val json = JSONObject()
            json.put("data", payload.data)
            json.put("subtype", payload.subtype)
            json.put("type", payload.type)
            json.put("done", payload.done)
            json.put("v", payload.version)
            val jsonString = json.toString()
            val combinedPayload = JSONObject(jsonString)

            // Each payload is paired with a fresh request from the submitter's factory rather than
            // sharing one.
            val request = feedbackSubmitter.requestFactory.createRequest()

            FeedbackSubmitter.SubmitTask(
               feedbackSubmitter,
               payload,
               callback,
               request
            )
         }
         // The service stops as soon as every task has been created, without waiting for the
         // callbacks to report back.
         service.stopSelf()
      }

      /**
       * Deleting by id means a payload that succeeded is not offered again on the next online
       * broadcast.
       */
      fun removeFromRetryQueue(service: FeedbackResubmissionService, payloadId: String) {
         FeedbackDatabase.getInstance(service)
            .removePayload(payloadId)
         Logger.log("$payloadId Removed from retry queue")
      }

   }
}
