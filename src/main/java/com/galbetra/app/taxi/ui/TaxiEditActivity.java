/*
 * Lets the user edit a pickup place, either by typing or by voice through a RecognizerDialog, and
 * then resolves it to coordinates off the main thread. The place starts from the intent extra
 * "place". Submit starts a getAddress thread. That thread strips a leading city name, queries
 * TaxiApiConnection within "厦门市", stores the list in the shared result field and posts
 * MESSAGE_ADD_OK or MESSAGE_ADD_FAIL to mHandler. On the main thread, the handler dismisses the
 * progress dialog and either opens TaxiInfoActivity with the single match or shows a radio-button
 * dialog whose selection does the same.
 */
package com.galbetra.app.taxi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.AddressInfo;
import com.galbetra.app.taxi.net.TaxiApiConnection;
import com.galbetra.app.taxi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 出租车编辑页面
 */
public class TaxiEditActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private EditText place;
	private Button mBtn_submit;
	protected static final String TAG = "ThirdActivity";
	private RecognizerDialog rd;
	private String placeStr;
	private ImageView im_icon_isr;
	private final int MESSAGE_ADD_OK = 1;
	private final int MESSAGE_ADD_FAIL = 2;
	private Dialog dialog;
	/**
	 * Written by the getAddress thread before it posts its message, and read afterwards by
	 * mHandler and onCheckedChanged.
	 */
	private List<AddressInfo> result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.taxi_edit);

		rd = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		super.onCreate(savedInstanceState);

		initUi();
	}

	public void initUi() {
		// A missing extra gives null, which the EditText shows as empty text.
		placeStr = getIntent().getStringExtra("place");

		place = (EditText) findViewById(R.id.place);
		place.setText(placeStr);

		mBtn_submit = (Button) findViewById(R.id.btn_edit_ok);

		mBtn_submit.setOnClickListener(this);

		im_icon_isr = (ImageView) findViewById(R.id.im_icon_isr);
		im_icon_isr.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						TaxiEditActivity.this.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_icon_isr:
			showReconigizerDialog();
			break;
		case R.id.btn_edit_ok:

			// Only an exactly empty string is rejected; input made of spaces still goes on to the
			// lookup.
			String value = place.getText().toString();

			if(value==null||value.equals("")){
				Toast.makeText(context, "请输入地址", Toast.LENGTH_SHORT).show();
			}
			else{
				// before() shows the progress dialog and then starts the thread, so the dialog is
				// visible before any message can arrive to dismiss it.
				new getAddress(value).before();
			}

			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first on every message, so the spinner closes on both success and failure.
			if (pdialog.isShowing())
				pdialog.dismiss();
			switch (msg.what) {
			case MESSAGE_ADD_OK:
				// Several matches let the user choose; a single match opens the details page
				// directly only when it has a name.
				if (result.size() > 1) {
					showListDialog(result);
				} else {
					if ((result.get(0)).getName() != null) {
						Intent in = new Intent(context, TaxiInfoActivity.class);
						in.putExtra("model_add", result.get(0));
						startActivity(in);
						
					} else {
						Toast.makeText(context, "未找到地址", Toast.LENGTH_SHORT)
								.show();
					}
				}

				break;
			case MESSAGE_ADD_FAIL:
				Toast.makeText(context, "未找到地址", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One lookup per instance; call before() rather than start() alone, or the progress dialog
	 * never appears.
	 */
	class getAddress extends Thread {
		String addr;

		public getAddress(String addr) {
			this.addr = addr;
		}

		public void before() {
			pdialog.show();
			this.start();
		}

		@Override
		public void run() {
			checkAddress();
			// The search is always scoped to "厦门市" using the stripped address; a null return sends
			// MESSAGE_ADD_FAIL.
			result = TaxiApiConnection.getAddressLatlon("厦门市", addr);
			if (result != null)
				mHandler.sendEmptyMessage(MESSAGE_ADD_OK);
			else {
				mHandler.sendEmptyMessage(MESSAGE_ADD_FAIL);
			}
		}

		/**
		 * The longer prefix is tested first. "厦门市" also starts with "厦门", so testing "厦门" first
		 * would leave a stray "市". Only the leading name is cut; a later occurrence stays.
		 */
		private void checkAddress() {
			Utils.printDebugInfo("替换前：" + addr);
			if (addr.startsWith("厦门市")) {
				addr = addr.substring("厦门市".length());
			} else if (addr.startsWith("厦门")) {
				addr = addr.substring("厦门".length());
			}
			Utils.printDebugInfo("替换后：" + addr);
		}
	}

	private void showListDialog(List<AddressInfo> result) {

		dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.dialog_search_place_result);
		dialog.setCanceledOnTouchOutside(true);

		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rgp_result);

		group.setOnCheckedChangeListener(this);
		// Each radio button's id is its index in result, which onCheckedChanged maps back; for
		// example, the third match gets id 2.
		for (int i = 0; i < this.result.size(); i++) {
			RadioButton rdoBtn = (RadioButton) View.inflate(context,
					R.layout.custom_raido_button, null);
			rdoBtn.setId(i);
			rdoBtn.setText(this.result.get(i).getName());
			group.addView(rdoBtn);
		}

		dialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Finds the index equal to checkedId; an id outside 0 to size-1 opens nothing.
		for (int i = 0; i < result.size(); i++) {
			if (checkedId == i) {
				Intent in = new Intent(context, TaxiInfoActivity.class);
				in.putExtra("model_add", result.get(i));
				startActivity(in);
		
			}
		}
	}

	private void showReconigizerDialog() {
		rd.setEngine("poi", null, null);
		rd.setSampleRate(SpeechConfig.RATE.rate16k);
		// Collects text chunks across every onResults call; onEnd writes the joined text into the
		// field.
		final StringBuilder sb = new StringBuilder();
		Log.i(TAG, "识别准备开始.............");
		rd.setListener(new RecognizerDialogListener() {

			@Override
			public void onResults(ArrayList<RecognizerResult> result,
					boolean isLast) {
				for (RecognizerResult r : result) {
					sb.append(r.text);
					Log.i(TAG, "识别一条结果为::" + r.text);
				}
			}

			@Override
			public void onEnd(SpeechError error) {

				Log.i(TAG, "识别完成.............");
				place.setText(sb.toString());
				Log.i(TAG, "识别完成:" + place.getText().toString());
			}
		});
		// Cleared before the dialog shows, so the recognised text replaces the old input rather
		// than following it.
		place.setText("");
		rd.show();
	}
}
