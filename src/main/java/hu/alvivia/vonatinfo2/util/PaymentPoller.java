/*
 * Polls payment status on a background thread and reports a timeout through a shared UriCallback.
 * Each 3-second round counts as one attempt, but a status request goes out only when retry is set.
 * After 11 rounds the callback gets either a null link or the return URI with a timeout status,
 * and the thread ends. A newer polling run or cancel() stops an older loop at its next check.
 * checkPayment sends one status request for a transaction on its own.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.net.Uri;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.callback.UriCallback;
import hu.alvivia.vonatinfo2.request.PaymentStatusRequest;
import hu.alvivia.vonatinfo2.model.PaymentCancelRequest;

public final class PaymentPoller
{
	/** Delay between two status checks in milliseconds. */
	private static final long POLLER_TIMEOUT = 3000L;
	private static int attempts;
	private static volatile boolean retry = true;
	private static UriCallback callback;
	private static volatile boolean cancelled;
	private static volatile int generation;
	private static boolean busy;
	
	public static void setCallback(UriCallback uriCallback)
	{
		PaymentPoller.callback = uriCallback;
	}

	public static UriCallback getCallback()
	{
		return callback;
	}
	
	public static void cancel()
	{
		cancelled = true;
	}

	/**
	 * Háttérszálon ismételten lekérdezi a fizetés státuszát; ha a próbálkozások
	 * elfogytak, értesíti a beállított callbacket.
	 */
	public static void startPolling(final Uri ccReturnUri,
			final PaymentCancelRequest request, final boolean showPaymentStatus)
	{
		cancelled = false;
		// Incrementing generation makes any older polling thread leave its loop at its next check,
		// so only the newest run continues.
		final int gen = ++generation;
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (!cancelled && gen == generation)
				{
					// attempts reaches 11 after 11 rounds of about 3 s each, so the timeout fires
					// roughly 33 s after start.
					if (attempts > 10)
					{
						if (callback != null)
						{
							if (showPaymentStatus)
							{
								callback.onLink(null, "");
							}
							else
							{
								callback.onLink(
										ccReturnUri,
										"STATUS_TIMEOUT");
							}
						}
						break;
					}
					
					if (retry)
					{
						// retry is cleared before sending, so another request goes out only after
						// setRetry(true); otherwise the round just counts.
						setRetry(false);
						attempts++;
						PaymentStatusRequest paymentStatusRequest = new PaymentStatusRequest(
								request);
						RequestManager.getInstance().execute(
								paymentStatusRequest, null);
					}
					else
					{
						attempts++;
					}

					try
					{
						Thread.sleep(POLLER_TIMEOUT);
					}
					catch (InterruptedException e)
					{
						// a következő körben folytatódik
					}
				}

			}
		});
		// Reset before start() so the new thread sees zero attempts and sends its first request at
		// once.
		retry = true;
		attempts = 0;

		t.start();
	}
	
	public static void setRetry(boolean retry)
	{
		PaymentPoller.retry = retry;
	}

	/**
	 * Ellenőrzi a fizetés státuszát a megadott tranzakció azonosító alapján.
	 * 
	 * @param context
	 *            a hívó activity
	 * @param transactionId
	 *            a tranzakció azonosítója
	 */
	public static void checkPayment(Context context, String transactionId)
	{
		// A null or empty id sends nothing.
		if (transactionId != null && !transactionId.equals(""))
		{
			PaymentCancelRequest cancelReq = new PaymentCancelRequest();
			cancelReq.setUserId(VonatInfo.getSessionToken());
			cancelReq.setToken(SessionManager.getToken());
			cancelReq.setUaId(DeviceIdUtil.getDeviceId());
			cancelReq.setPaymentMode("Kartya");
			cancelReq.setLanguage(VonatInfo.getLanguage2());
			cancelReq.setPaymentAbortedFlag("true");
			cancelReq.setTransactionId(transactionId);
			PaymentStatusRequest paymentStatusRequest = new PaymentStatusRequest(
					cancelReq);
			RequestManager.getInstance().execute(paymentStatusRequest,
					context.getString(R.string.checking_payment));
		}
	}

	public static boolean isBusy()
	{
		return busy;
	}

	public static void setBusy(boolean busy)
	{
		PaymentPoller.busy = busy;
	}
}
