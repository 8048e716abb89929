/*
 * Handles the response for one resubmitted payload, removing it from the retry queue only on
 * success.
 */
package com.lorrovia.sdk.ubform.net

import com.lorrovia.sdk.ubform.logging.Logger
import com.lorrovia.sdk.ubform.response.FeedbackResponse

class ResubmitResponseCallback(
   private val service: FeedbackResubmissionService,
   private val payload: FeedbackPayload
) : (FeedbackResponse) -> Unit {

   /** Removes the payload from the retry queue on success, logs the error otherwise */
   override fun invoke(response: FeedbackResponse) {
      when (response) {
         is FeedbackResponse.Success -> {
            Logger.log("Submit feedback succeeded")
            FeedbackResubmissionService.removeFromRetryQueue(service, payload.id)
         }
         is FeedbackResponse.Failure -> {
            // Nothing is removed here, so the stored payload is retried on the next online
            // broadcast.
            Logger.error(
               "Submit feedback encountered an error. " +
                  response.error.message
            )
         }
      }
   }
}
