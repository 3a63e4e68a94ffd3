/*
 * Fetches the user's transactions in the background each time the view is created and shows them
 * as a single-column list of TransactionAdaptor rows. A progress dialog covers the fetch and is
 * dismissed when the result arrives. A server error, a parse failure or a missing key shows a
 * warning, while a response whose STATUS isn't SUCCESS shows nothing. Tapping a row's track button
 * copies its tracking number to the clipboard and opens the tracking page in a browser.
 */
package com.prileto.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.main.activity.MainActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistoryFragment extends Fragment {

	private RecyclerView rv_transactions;

	private CustomAlert customAlert;

	private AsyncTask<Void, Void, String> getTransactionsTask;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
		customAlert = new CustomAlert();
		rv_transactions = view.findViewById(R.id.rv_transactions);

		// A new task starts on every view creation, for example when the fragment comes back from
		// the back stack.
		getTransactionsTask = new getTransactions().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(false) doesn't interrupt doInBackground, but AsyncTask then calls onCancelled
		// instead of onPostExecute, so a destroyed view isn't filled in.
		getTransactionsTask.cancel(false);
	}

	private void showTransactions(JSONArray jsonArray){
		final TransactionAdaptor adapter = new TransactionAdaptor(jsonArray);

		// With an empty array nothing is set up and no message is shown.
		if (adapter.getItemCount() > 0) {
			rv_transactions.setVisibility(View.VISIBLE);
			// A GridLayoutManager with a span count of 1 lays the rows out as one vertical column.
			rv_transactions.setLayoutManager(new GridLayoutManager(getActivity(), 1));
			rv_transactions.addItemDecoration(new ItemOffsetDecoration(requireActivity(), R.dimen.testangle_2_dp));
			rv_transactions.setAdapter(adapter);

			adapter.setOnItemClickListener(trackingNumber -> {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.indiapost.gov.in/_layouts/15/dop.portal.tracking/trackconsignment.aspx"));
				// copy the tracking number so it can be pasted on the tracking page
				ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Tracking Number", trackingNumber);
				clipboard.setPrimaryClip(clip);
				startActivity(browserIntent);
			});
		}
	}

	private class getTransactions extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customAlert.progress(getActivity(),"Please Wait...");
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				return JsonUtils.getJSONString("https://api.example/Transactions/info/");
			} catch (Exception e){
				// On failure this returns the exception's message ("null" if it has none) instead of
				// JSON. Parsing it in onPostExecute fails and shows error_msg.
				return String.valueOf(e.getLocalizedMessage());
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			customAlert.dialog.dismiss();
			// The result is compared exactly with SERVER_ERROR, and any other text goes to the
			// JSON parse, including an exception message from doInBackground.
			if (result.equals("SERVER_ERROR")){
				customAlert.warning(getActivity(),getString(R.string.server_error));
			} else {
				try {
					JSONObject object = new JSONObject(result);

					// When STATUS isn't SUCCESS, the branch falls through, so the dialog is gone
					// and the list stays unset with no warning.
					if (object.getString("STATUS").equals("SUCCESS")){
						showTransactions(object.getJSONArray("TRANSACTIONS"));
					} 
				} catch (Exception e){
				customAlert.warning(getActivity(),getString(R.string.error_msg));
				}
			}
		}
	}

	/**
	 * The cast requires the host activity to be MainActivity, and any other host throws
	 * ClassCastException on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)requireActivity()).setToolbarTitle("My Transactions");
	}
}
