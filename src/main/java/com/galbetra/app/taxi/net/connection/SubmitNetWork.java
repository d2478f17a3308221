/*
 * Reports a call result to the server: the constructor sends an unauthenticated request with the
 * given id and ret_type at once and wraps any reply stream in a SubmitParser, so getData only
 * parses what was already fetched and returns null when nothing came back.
 */
package com.galbetra.app.taxi.net.connection;

import android.content.Context;

import com.galbetra.app.taxi.model.Submit;
import com.galbetra.app.taxi.net.BaseNetwork;
import com.galbetra.app.taxi.net.dataparser.SubmitParser;

import java.io.InputStream;

public class SubmitNetWork extends BaseNetwork {
    String api = "http://203.0.113.10:8612/call/PassengerCallResultSubmit.json?";

    public SubmitNetWork(Context ctx, String id, String ret_type, boolean isShowErr) {
        super(ctx, isShowErr);
        this.url = api + "id=" + id + "&ret_type=" + ret_type;
        InputStream is = this.getWebWithoutAuth("UTF-8");
        if (is != null) {
            this.parser = new SubmitParser(this.context, is, isShowErr);
        }
    }

    @Override
    public Submit getData() {
        Submit submit = null;
        if (parser != null) {
            submit = (Submit) this.parser.parseAndPrintData();
        }
        return submit;
    }

}
