/*
 * Feedback form that needs a server-supplied list of feedback types before it can submit. onCreate
 * starts a thread that fetches the types into the type field and signals myHandler, which fills
 * the spinner on success. The submit click accepts a submission only after that fetch has
 * finished, the type list is non-empty, and the message is not empty. It then shows the progress
 * dialog and runs SendFeedBackThread, which sends the text with the selected type id. On success
 * the handler toasts and closes the screen; on failure it only toasts. type, type_title and
 * isFinishedCheckType are written by worker threads and read by the UI thread.
 */
package com.galbetra.app.taxi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.FeedBackType;
import com.galbetra.app.taxi.net.TaxiApiConnection;

import java.util.List;

public class SystemFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_back, btn_feedback_submit;
	private String type_title;// 要发送的类型ID
	private Spinner type_spinner;
	private EditText message;
	public static final int MESSAGE_REQUEST_SUCCESS = 1;
	public static final int MESSAGE_REQUEST_FAILED = 2;
	public static final int MESSAGE_GETTYPE_SUCCESS = 3;
	public static final int MESSAGE_GETTYPE_FAIL = 4;

	/**
	 * Becomes true once the type fetch ends, whether it succeeded or not. onClick uses it to tell
	 * "still loading" apart from "loading failed".
	 */
	private boolean isFinishedCheckType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// 获取反馈类型
		new Thread() {
			public void run() {
				isFinishedCheckType = false;
				// On success this list sets the spinner's item order. Its positions are later used
				// to map a selection back to a type id.
				type = TaxiApiConnection.getFeedBackType();
				if (type != null && type.size() > 0) {
					myHandler.sendEmptyMessage(MESSAGE_GETTYPE_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(MESSAGE_GETTYPE_FAIL);
				}
				isFinishedCheckType = true;
			};
		}.start();
		initUi();
	}

	public void initUi() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
		type_spinner = (Spinner) findViewById(R.id.type_feedback);
		// The spinner cannot be clicked until initSpinner has an adapter to show.
		type_spinner.setClickable(false);
		message = (EditText) findViewById(R.id.edt_message);

		btn_back.setOnClickListener(this);
		btn_feedback_submit.setOnClickListener(this);
	}

	private List<FeedBackType> type;
	private ArrayAdapter<String> adapter;

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed on every message, including the type-fetch results sent
			// while no dialog is showing.
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// MESSAGE_GETTYPE_FAIL falls to the default case. The user only learns about the
			// failure when pressing submit.
			switch (msg.what) {
			case MESSAGE_GETTYPE_SUCCESS:
				// 初始化spinner下拉列表
				initSpinner();
				break;
			case MESSAGE_REQUEST_SUCCESS:
				Toast.makeText(SystemFeedbackActivity.this, "提交成功", 900).show();
				SystemFeedbackActivity.this.finish();
				break;
			case MESSAGE_REQUEST_FAILED:
				Toast.makeText(SystemFeedbackActivity.this, "提交失败", 900).show();
				break;
			default:
				break;
			}
		}
	};

	public void initSpinner() {
		// The names are copied in the same order as type, so a spinner position indexes straight
		// back into type.
		String[] tempt_type_array = new String[type.size()];
		for (int i = 0; i < type.size(); i++) {
			tempt_type_array[i] = type.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(SystemFeedbackActivity.this,
				R.layout.simple_spinner_fc_item, tempt_type_array) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Inflate the spinner
				View mView = getLayoutInflater().inflate(
						R.layout.simple_spinner_zone_item, parent, false);
				// init widgets
				TextView mTv = (TextView) mView.findViewById(R.id.spinner_text);
				// getItem returns the type name at that position from the array above.
				mTv.setText(getItem(position));
				// 当前选中项隐藏单选标记
				if (type_spinner.getSelectedItemPosition() == position) {
					mView.findViewById(R.id.spinner_radio).setVisibility(
							View.INVISIBLE);
				}
				return mView;
			}
		};
		// Only now does the spinner accept clicks. The listener set below keeps type_title in step
		// with the selection.
		type_spinner.setClickable(true);
		type_spinner.setAdapter(adapter);
		type_spinner
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Android's Spinner also reports its initial selection after the adapter
						// is set, so type_title normally holds the first type's id before any user
						// choice.
						type_title = type.get(position).getId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_feedback_submit:
			if (isFinishedCheckType) {
				if (type == null || type.size() <= 0) {
					Toast.makeText(SystemFeedbackActivity.this.context,
							"获取下拉列表失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					// Only empty text is rejected. A message of spaces passes this check.
					if (message.getText().toString().length() > 0) {
						// 提交意见
						pdialog.show();
						new SendFeedBackThread().start();
					} else {
						Toast.makeText(SystemFeedbackActivity.this,
								"请输入反馈消息.", 800).show();
					}
				}
			} else {
				Toast.makeText(SystemFeedbackActivity.this.context,
						"请等待初始化下拉列表完成", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public class SendFeedBackThread extends Thread {
		public void run() {
			// The text is read when the thread runs, not when submit was pressed.
			String message_text = message.getText().toString();
			String result = TaxiApiConnection.sendFeedBack(message_text,
					type_title);
			// Only the exact reply "ok" counts as success. Null or any other reply posts
			// MESSAGE_REQUEST_FAILED, which keeps the screen open.
			if (result != null && result.equals("ok")) {
				myHandler.sendEmptyMessage(MESSAGE_REQUEST_SUCCESS);
			} else {
				myHandler.sendEmptyMessage(MESSAGE_REQUEST_FAILED);
			}
		}
	};
}
