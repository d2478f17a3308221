/*
 * Sends an unauthenticated request carrying a longitude and latitude as soon as it is built, and
 * hands any returned stream to a NoticeParser; getData then turns that reply into a HotNotice, or
 * gives null when no stream came back.
 */
package com.galbetra.app.taxi.net.connection;

import android.content.Context;

import com.galbetra.app.taxi.model.HotNotice;
import com.galbetra.app.taxi.net.BaseNetwork;
import com.galbetra.app.taxi.net.dataparser.NoticeParser;

import java.io.InputStream;

public class NoticeNetWork extends BaseNetwork {

	String api = "http://203.0.113.10:8612/call/EmptyCarNumberSearch.json?";
	
	public NoticeNetWork(Context ctx, double lng, double lat,boolean isShowErr) {
		super(ctx, isShowErr);
		this.url = api + "&lon="+lng+"&lat="+lat;
		InputStream is = this.getWebWithoutAuth("UTF-8");
		if(is != null){
			this.parser = new NoticeParser(this.context,is,isShowErr);
		}
	}

	@Override
	public HotNotice getData() {
		HotNotice noticeList = null;
		if(parser != null){
			noticeList = (HotNotice) this.parser.parseAndPrintData();
		}
		return noticeList;
	}

}
