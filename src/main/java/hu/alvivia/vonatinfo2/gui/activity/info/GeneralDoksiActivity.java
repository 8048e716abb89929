/*
 * Displays a contract document in a WebView and, when acceptance is pending, lets the user accept
 * or decline it. The document comes either from a code in the intent extra, which is only
 * displayed, or from the static pending list, which setDocuments fills or a LoadDocumentsTask
 * loads when the stored preference flag asks for it. refreshView is the single entry point:
 * onCreate calls it, and onResult calls it again after each load or accepted document, so the
 * screen steps through the pending list one entry at a time. When the list runs out, the flag is
 * cleared and ReservationSync takes over.
 */
package hu.alvivia.vonatinfo2.gui.activity.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.AcceptDocumentsRequest;
import hu.alvivia.vonatinfo2.request.LoadDocumentsTask;
import hu.alvivia.vonatinfo2.db.dao.DocumentFinder;
import hu.alvivia.vonatinfo2.model.AcceptDocumentsData;
import hu.alvivia.vonatinfo2.model.AcceptanceStatusData;
import hu.alvivia.vonatinfo2.model.ContractDocument;
import hu.alvivia.vonatinfo2.model.DocumentAcceptItem;
import hu.alvivia.vonatinfo2.model.DocumentsRequestData;
import hu.alvivia.vonatinfo2.model.DocumentsResponseData;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.ReservationSync;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GeneralDoksiActivity extends BaseActivity implements RequestCallback {

    ContractDocument selectedDocument;
    /**
     * Static, so the pending list outlives this activity and is shared by every instance; onResult
     * replaces it after a load and removes entries once they are accepted.
     */
    static List<ContractDocument> documents;
    private WebView webView;
    /**
     * Decides in showAcceptButtons whether buttons_layout is made visible; selectDocument sets it
     * on each branch that picks or requests a document.
     */
    private boolean needsAcceptance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_doksi);
        refreshView();
    }

    /**
     * Nothing is drawn until a document with a non-blank code is selected. When selectDocument
     * only starts a load, selectedDocument is still unset here, and the page appears when onResult
     * calls this method again.
     */
    private void refreshView() {
        selectDocument();

        if (selectedDocument != null && !CollectionUtils.isBlank(selectedDocument.getCode())) {
            setTitle(getDocumentTitle(selectedDocument.getCode()));
            loadWebView();
            showAcceptButtons();
        }
    }

    @Override
    public void onRestart() {
	   invalidateOptionsMenu();
	   super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	   // The PDF item is handled only when a document is selected and has a PDF address; every
	   // other case falls through to the base class.
	   if (item.getItemId() == R.id.item_pdfszerzodes && selectedDocument != null && !CollectionUtils.isBlank(selectedDocument.getPdfUrl())) {
		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedDocument.getPdfUrl()));
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		  // A negative request code means no result is delivered back, so this behaves like a
		  // plain startActivity.
		  startActivityForResult(intent, -1);
		  return true;
	   }
	   return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	   getMenuInflater().inflate(R.menu.pdfszerzodes, menu);
	   return super.onCreateOptionsMenu(menu);
    }

    private void loadWebView() {
	   webView = (WebView) findViewById(R.id.web_view);
	   WebSettings settings = webView.getSettings();
	   settings.setUseWideViewPort(true);
	   String documentCode = getIntent().getStringExtra("intent_extra_kivalasztott_dokumentum");
	   // Caller-chosen documents, and documents without a plain URL, load the HTML address;
	   // pending documents that have a URL load that one instead.
	   if (documentCode != null || CollectionUtils.isBlank(selectedDocument.getUrl())) {
		  webView.loadUrl(selectedDocument.getHtmlUrl());
	   }
	   else {
		  webView.loadUrl(selectedDocument.getUrl());
	   }
    }

    private void showAcceptButtons() {
	   if (needsAcceptance) {
		  findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
		  setButtonListeners();
	   }
    }

    private void setButtonListeners() {
	   // Every pending entry whose code matches the selected document is sent, so entries sharing
	   // a code are accepted together. The reply is handled in onResult's AcceptDocumentsRequest
	   // branch.
	   findViewById(R.id.button_accept).setOnClickListener(view -> {
		  AcceptDocumentsData acceptDocumentsData = new AcceptDocumentsData();
		  List<DocumentAcceptItem> docs = new ArrayList<>();
		  for (ContractDocument document : documents) {
			 if (document.getCode().equals(selectedDocument.getCode())) {
				DocumentAcceptItem acceptItem = new DocumentAcceptItem();
				acceptItem.setCode(document.getCode());
				acceptItem.setDate(document.getDate());
				acceptItem.setUserName(document.getUserName());
				docs.add(acceptItem);
			 }
		  }

		  acceptDocumentsData.setDocuments(docs);
		  acceptDocumentsData.setSessionToken(VonatInfo.getSessionToken());
		  acceptDocumentsData.setDeviceId(DeviceIdUtil.getDeviceId());
		  acceptDocumentsData.setUserName(VonatInfo.getSessionToken());
		  acceptDocumentsData.setUserId(DeviceIdUtil.getDeviceId());
		  AcceptDocumentsRequest request = new AcceptDocumentsRequest(acceptDocumentsData);
		  RequestManager.getInstance().execute(request, getString(R.string.load_data));
	   });

	   // Declining does not just close this screen: it clears the app state and restarts the app.
	   findViewById(R.id.button_decline).setOnClickListener(view -> {
		  VonatInfo.resetState();
		  VonatInfo.restartApp();
	   });
    }

    /**
     * Final and only delegates to the base class, so this screen adds nothing to completion or
     * failure handling.
     */
    @Override
    public final void onDone(ApiRequest request, boolean success) {
	   super.onDone(request, success);
    }

    @Override
    public final void onFailure(ApiRequest request, String error) {
	   super.onFailure(request, error);
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
	   if (request != null && success) {
		  if (request instanceof AcceptDocumentsRequest) {
			 AcceptanceStatusData acceptanceStatusData = (AcceptanceStatusData) request.result;
			 // A refused acceptance returns early, so the list, the selection and the stored flag
			 // all stay unchanged.
			 if (!acceptanceStatusData.isAccepted()) {
				return;
			 }
			 if (!CollectionUtils.isEmpty(documents)) {
				// Matches are collected first and removed in one removeAll call, because removing
				// from documents while iterating over it would throw
				// ConcurrentModificationException.
				List<ContractDocument> tobeRemoved = new ArrayList<>();
				for (ContractDocument document : documents) {
				    if (document.getCode().equals(selectedDocument.getCode())) {
					   tobeRemoved.add(document);
				    }
				}
				documents.removeAll(tobeRemoved);
			 }
			 // The selection is replaced so refreshView does not show the accepted document again.
			 selectedDocument = new ContractDocument();
			 // If entries remain, the next one is shown; the preference flag is cleared only after
			 // the last entry is accepted.
			 if (!CollectionUtils.isEmpty(documents)) {
				refreshView();
				return;
			 }
		  }
		  else if (request instanceof LoadDocumentsTask) {
			 DocumentsResponseData documentsResponseData = (DocumentsResponseData) request.result;
			 if (!CollectionUtils.isEmpty(documentsResponseData.getDocuments())) {
				documents = documentsResponseData.getDocuments();
				refreshView();
				return;
			 }
			 // A load with no documents but with errors restarts at the start activity with the
			 // task cleared, and the flag is left set.
			 if (!CollectionUtils.isEmpty(documentsResponseData.getErrors())) {
				Intent intent = new Intent(this, Analytics2.getStartActivity());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				return;
			 }
		  }
		  else {
			 return;
		  }
		  // Reached when acceptance empties the list, or when a load returns neither documents nor
		  // errors. Clearing the flag makes isAcceptanceNeeded return false, so later visits do
		  // not load the list again.
		  getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit().putBoolean("shared_pref_is_need_elfogadando_doksi_ellenorzes", false).apply();
		  ReservationSync.getInstance().proceed(this);
	   }
    }

    private void requestDocuments() {
	   DocumentsRequestData documentsRequestData = new DocumentsRequestData();
	   documentsRequestData.setSessionToken(VonatInfo.getSessionToken());
	   documentsRequestData.setUserName(VonatInfo.getSessionToken());
	   documentsRequestData.setDeviceId(DeviceIdUtil.getDeviceId());
	   documentsRequestData.setUserId(DeviceIdUtil.getDeviceId());
	   LoadDocumentsTask task = new LoadDocumentsTask(documentsRequestData);
	   RequestManager.getInstance().execute(task, getString(R.string.load_data));
    }

    private void selectDocument() {
	   String documentCode = getIntent().getStringExtra("intent_extra_kivalasztott_dokumentum");
	   if (documentCode != null) {
		  // A document chosen by the caller is only displayed, not accepted
		  needsAcceptance = false;
		  selectedDocument = DocumentFinder.find(getIntent().getStringExtra("intent_extra_kivalasztott_dokumentum"));
		  return;
	   }

	   if (!CollectionUtils.isEmpty(documents)) {
		  // Pending documents must be accepted; pick the current user's one
		  needsAcceptance = true;
		  for (ContractDocument document : documents) {
			 // User names are compared with the session token ignoring case, and the first pending
			 // entry that matches is chosen.
			 if (document.getUserName().toLowerCase().equals(VonatInfo.getSessionToken().toLowerCase())) {
				selectedDocument = document;
				return;
			 }
		  }
		  // With no matching entry, needsAcceptance stays true but selectedDocument keeps its
		  // previous value, so refreshView may show nothing.
		  return;
	   }
	   // With no cached list, the list is fetched only when the stored flag requests it. The
	   // result arrives in onResult, which calls refreshView again.
	   if (isAcceptanceNeeded()) {
		  needsAcceptance = true;
		  requestDocuments();
	   }
    }

    /**
     * Maps the five known codes to their title strings; any other code falls back to the generic
     * user agreement title. refreshView only calls it with a non-blank code.
     */
    private String getDocumentTitle(String documentCode) {
	   switch (documentCode) {
		  case "HEV_INFO":
			 return getString(R.string.hev_info);
		  case "JOGI_NYIL":
			 return getString(R.string.legal_statement);
		  case "ASZF":
			 return getString(R.string.terms_of_use);
		  case "ADATKEZELESI_TAJ":
			 return getString(R.string.privacy_statement);
		  case "WIFI_UTM":
			return getString(R.string.wifi_manual);
	   }

	   return getString(R.string.user_agreement_title);
    }

    /**
     * Lets other code supply the pending list; it is read the next time selectDocument runs.
     */
    public static void setDocuments(List<ContractDocument> docs) {
	   documents = docs;
    }

    /**
     * Reads the flag from the private preferences file, defaulting to false when it was never
     * written; onResult writes false once nothing is left to accept.
     */
    public static boolean isAcceptanceNeeded() {
	   SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
	   return prefs.getBoolean("shared_pref_is_need_elfogadando_doksi_ellenorzes", false);
    }
}
