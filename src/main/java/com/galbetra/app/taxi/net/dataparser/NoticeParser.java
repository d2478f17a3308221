/*
 * Maps the object under the "Response" key of the reply onto a HotNotice with Gson. A body that
 * isn't JSON or lacks that key raises JSONException, which is caught, so the result is null.
 */
package com.galbetra.app.taxi.net.dataparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbetra.app.taxi.model.HotNotice;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeParser extends BaseParser {

	public NoticeParser(Context context, InputStream is, boolean isShowErr) {
		super(context, is, isShowErr);
	}

	@Override
	protected HotNotice parseData() {
		HotNotice noticeList = null;
		try {
			Type listType = new TypeToken<HotNotice>() {
			}.getType();
				// this.data has already lost any text before its first brace.
				JSONObject jsonObject = new JSONObject(this.data).getJSONObject("Response");
				if (jsonObject != null) {
					Gson gson = new Gson();
					noticeList = gson.fromJson(jsonObject.toString(), listType);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return noticeList;
	}
}
