/*
 * Wraps every call the taxi client makes to its HTTP JSON server as one static method per
 * endpoint. Each method builds a GET URL by string concatenation, logs it, opens the response
 * stream through BaseNetwork, and hands the stream to a matching JSON parser. There is no shared
 * state between calls; the only side effects beyond the request are debug logging and two
 * completion flags set on GetAccount. Calls block the calling thread, because the stream is
 * returned and parsed before the method returns. Passwords are hashed with StringUtils.addMD5 in
 * some methods and sent as passed in others.
 */
package com.galbetra.app.taxi.net;

import com.google.gson.reflect.TypeToken;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.AddressInfo;
import com.galbetra.app.taxi.model.AlipayOrder;
import com.galbetra.app.taxi.model.BookCallRecord;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.model.CommPoi;
import com.galbetra.app.taxi.model.CustomTaxiStation;
import com.galbetra.app.taxi.model.FeedBackType;
import com.galbetra.app.taxi.model.HotTaxiStation;
import com.galbetra.app.taxi.model.Notice;
import com.galbetra.app.taxi.model.RealTimeCallRecord;
import com.galbetra.app.taxi.model.Taxi;
import com.galbetra.app.taxi.model.UserMoney;
import com.galbetra.app.taxi.model.VersionInfo;
import com.galbetra.app.taxi.net.json.JSON;
import com.galbetra.app.taxi.utils.GetAccount;
import com.galbetra.app.taxi.utils.StringUtils;
import com.galbetra.app.taxi.utils.Utils;
import com.umeng.socom.Log;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no fields; every method is static and independent. When a request fails and no stream
 * comes back, the methods return null, an empty list or a fixed default, so callers must check the
 * result. The stream is handed to JSON and is not closed here.
 */
public class TaxiApiConnection implements API {
	
	// 隐藏url中的密码和会话，用于日志输出
	private static String maskSecrets(String url) {
		// The match is case-insensitive and not anchored to a parameter boundary, so it also hides
		// oldPassword= and newPassword=. For example, "uid=1&oldPassword=ab&x=2" becomes
		// "uid=1&oldPassword=***&x=2". Everything up to the next & is replaced, and other
		// parameters stay visible.
		return url.replaceAll("(?i)((?:password|userSession)=)[^&]*", "$1***");
	}
	
	/**
	 * The password is appended exactly as given, without addMD5, and phone is not URL-encoded. A
	 * null rechargeAmount is concatenated as the text "null".
	 */
	public static AlipayOrder getAlipay(String phone,String password, Float rechargeAmount)
	{
		AlipayOrder resultArray = null;
		String url = "http://203.0.113.26:8612/user/AlipayRecharge.json?"
				+ "phone=" + phone
				+ "&password=" + password
				+ "&rechargeAmount=" + rechargeAmount;
		Utils.printDebugInfo("登录Url-->" + maskSecrets(url));
		// With no stream, resultArray stays null and the method returns null.
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			resultArray = JSON.getAlipay(is);
		}
		return resultArray;		
	}
	
	
	// 接受
	public static String[] accept(String userSession, String phone, String password, String id,
			int feeType, int acceptType) {
		String[] resultArray = null;
		// The password is inserted as passed, unhashed here, and the numeric feeType and
		// acceptType are sent in their decimal form.
		String url = "http://203.0.113.26:8612/call/DriverIsAcceptSubmit.json?userSession="+userSession+"&phone="+phone+"&password="+password
				+"&id="+id+"&feeType="+feeType+"&acceptType="+acceptType;
		Utils.printDebugInfo("司机是否愿意来载客Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("司机是否愿意来载客结果");
			resultArray = JSON.getAccept(is);
		}
		return resultArray;
	}
	
	//获取某个地址500m以内的热点
	public static List<HotTaxiStation> getNearByPoi(String lng,String lat) {
		List<HotTaxiStation> data = new ArrayList<HotTaxiStation>();
		// The around value is longitude first, then latitude, then the radius in metres, for
		// example "around=120.1,30.2,500".
		String url = "http://203.0.113.26:8612/loc/poi.json?around=" + lng + "," + lat + "," + 500;
		Utils.printDebugInfo("getNearPOIUrl-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			data = JSON.getHotTaxiStation(is);
		}
		return data;
	}
	//获取某个地址500m以内的自定义站点
	public static List<CustomTaxiStation> getNearByCustom(String uid,String lat,String lng) {
		// The signature takes lat before lng, the reverse of getNearByPoi, and the coordinates go
		// out as separate lat and lon parameters. Without a stream the pre-built empty list is
		// returned rather than null.
		List<CustomTaxiStation> custom = new ArrayList<CustomTaxiStation>();
		String url = "http://203.0.113.26:8612/loc/UserdefinedStationSearch.json?uid=" + uid + "&lat=" + lat+ "&lon="
				+ lng + "&distance=" +500;
		Utils.printDebugInfo("loadNearCustomUrl-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			custom = JSON.getNearByCustom(is);
		}
		return custom;	
	}
	// 添加自定义站点
	public static String[] addCustom(String uid,String name,String lat,String lng) {
		String[] resultArray = null;
		String url = "http://203.0.113.26:8612/"
				+ "loc/UserdefinedStationAdd.json?uid="
				+ uid + "&lat="
				+ lat + "&lon=" + lng
				+ "&name="
				+ URLEncoder.encode(name);
		Utils.printDebugInfo("addCustomUrl-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {

			resultArray = JSON.getRequestArray(is);
		}
		return resultArray;
	}
	// 删除自定义站点
	public static String delCustom(String id) {
		String resultArray = null;
		String url = "http://203.0.113.26:8612/"
				+ "loc/UserdefinedStationDelete.json?id=" + id;
		Utils.printDebugInfo("delCustomUrl-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			// This parser yields a single String, while addCustom uses getRequestArray for a
			// String[].
			resultArray = JSON.getRequest(is);
		}
		return resultArray;
	}
	// 实时叫车请求
	public static String[] realTimeCallRequest(String userSession, String lat,
			String lon, String address, String uid, String name, double curlat,double curlon, String password) {
		String[] resultArray = null;
		// The password is hashed before sending, unlike accept and getRealTimeCallRecord.
		String md5_password = StringUtils.addMD5(password);
		String url = "http://203.0.113.26:8612/"
				+ "call/RealtimeCallRequest.json?userSession="+userSession+"&phone="
				+ uid + "&name="
				+ URLEncoder.encode(name)+ "&lat="
				+ lat + "&lon=" + lon
				+ "&address="
				+ URLEncoder.encode(address) 
				+ "&currentLat="
				+curlat
				+ "&currentLon="+curlon
				+ "&password="+md5_password;
		Utils.printDebugInfo("实时叫车请求url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {

			// ScheduleCallRequest uses the same parser, so both kinds of call request return the
			// same array layout.
			resultArray = JSON.getRealtimeRequest(is);
		}
		return resultArray;
	}

	// 实时叫车查询
	public static Taxi realTimeCallSearch( String userSession, String phone, String password, String id) {
		Taxi resultArray = null;
		String md5_password = StringUtils.addMD5(password);
		String url = "http://203.0.113.26:8612/"
				+ "/call/RealtimeCallSearch.json?userSession="+userSession+"&phone="+phone+"&password="+md5_password+"&id=" + id;
		Utils.printDebugInfo("实时叫车查询Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("实时叫车查询结果");
			// ScheduleCallSearch parses its reply with the same method, so both searches yield a
			// Taxi.
			resultArray = JSON.getRealtimeTaxiStatus(is);
		}
		return resultArray;		
	}

	//取消实时叫车
	public static String[] cancelRealTimeCall(String id) {
		String[] status=null;
		// This request is neither logged nor authenticated; only the id is sent.
		String url="http://203.0.113.26:8612/call/RealtimeCallCancel.json?id="+id;
		InputStream is=BaseNetwork.openNetContentGET(url);
		if(is!=null)
			status=JSON.getRequestArray(is);
		return status;
	}

	// 预约叫车请求
	public static String[] ScheduleCallRequest(String userSession , String phone,
			String password,String name,String time, double lat,
			double lon,String from,String to,String remindtime, double curlat,double curlon) {
		String[] resultArray = null;
		String md5_password = StringUtils.addMD5(password);
		StringBuffer url = new StringBuffer();
		url.append("http://203.0.113.26:8612/call/ScheduleCallRequest.json")
				.append("?userSession=").append(userSession)
				.append("&phone=").append(phone) 
				.append("&password=").append(md5_password)
				.append("&name=").append(URLEncoder.encode(name))
				.append("&time=").append(time.replace(" ", "%20"))
				.append("&lat=").append(lat)
				.append("&lon=").append(lon)
				.append("&from=").append(URLEncoder.encode(from))
				.append("&to=").append(URLEncoder.encode(to))
				.append("&remindTime=").append(remindtime)
				.append("&currentLat=").append(curlat)
				.append("&currentLon=").append(curlon);
		Utils.printDebugInfo("预约叫车请求url---->"+maskSecrets(url.toString()));
		InputStream is = BaseNetwork.openNetContentGET(url.toString());
		if (is != null) {
			resultArray = JSON.getRealtimeRequest(is);
		}
		url = new StringBuffer();
		return resultArray;
	}

	// 预约叫车查询
	public static Taxi ScheduleCallSearch( String userSession , String phone, String password, String id) {
		Taxi resultArray = null;
		String md5_password = StringUtils.addMD5(password);
		String url = "http://203.0.113.26:8612/"
				+ "call/ScheduleCallSearch.json?userSession="+userSession+"&phone="+phone+"&password="+md5_password+"&id=" + id;
		Utils.printDebugInfo("预约叫车查询Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("预约查询结果");
			// A null stream leaves the result null, so callers cannot tell a network failure from
			// an empty reply.
			resultArray = JSON.getRealtimeTaxiStatus(is);
		}
		return resultArray;
	}

	// 实时叫车记录查询
	public static List<RealTimeCallRecord> getRealTimeCallRecord(String userSession, String id, String password, int pageSize, int pageIndex) {
		// The password is sent exactly as passed, and pageSize and pageIndex go out as plain
		// integers.
		String url = "http://203.0.113.26:8612/call/RealtimeCallLogSearch.json?userSession="+userSession+"&uid="+ id + "&password="+password+"&pageSize=" + pageSize+ "&pageIndex=" + pageIndex;
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so the
		// parser can build a LinkedList of RealTimeCallRecord rather than raw maps.
		Type listType = new TypeToken<LinkedList<RealTimeCallRecord>>(){}.getType();
		Utils.printDebugInfo("实时叫车记录查询Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			// Returns null, not an empty list, when the request yields no stream.
			return JSON.getRealTimeRecordFromJson(is,listType,"RealtimeCallLog");
		}
		return null;
	}

	// 预约叫车记录查询
	public static List<BookCallRecord> getBookCallRecord(String userSession, String id, String password, int pageSize, int pageIndex) {
		String url = "http://203.0.113.26:8612/call/ScheduleCallLogSearch.json?userSession="+userSession+"&uid="+ id + "&password="+password+"&pageSize=" + pageSize+ "&pageIndex=" + pageIndex;
		Type listType = new TypeToken<LinkedList<BookCallRecord>>(){}.getType();
		Utils.printDebugInfo("预约叫车记录查询Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			return JSON.getBookingRecordFromJson(is,listType,"ScheduleCallLog");
		}
		return null;
	}

	// 自定义叫车点查询
	public static List<CommPoi> getMyCommPoi(String id) {
		
		String url = "http://203.0.113.26:8612/loc/UserdefinedStationList.json?uid=" + id;
		Type listType = new TypeToken<LinkedList<CommPoi>>() {
		}.getType();
		Utils.printDebugInfo("自定义叫车点列表查询Url-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("自定义叫车点列表查询结果");
			// The same "POI" key and parser serve getCommPoi and getHistoryPoi, so all three lists
			// share the CommPoi shape.
			return JSON.getBeanListFromJson(is, listType,"POI");
		}
		return null;
	}
	
	
	// 常用叫车点查询
	public static List<CommPoi> getCommPoi(String id) {
		
		String url = "http://203.0.113.26:8612/loc/IncommonuseStationSearch.json?uid=" + id;
		Type listType = new TypeToken<LinkedList<CommPoi>>() {
		}.getType();
		Utils.printDebugInfo("常用叫车点查询Url-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			return JSON.getBeanListFromJson(is, listType,"POI");
		}
		return null;
	}
	
	// 添加常用叫车点
	public static String addCommPoi(String uid,double lat, double lon, String name) {
		String result=null;
		String url = "http://203.0.113.26:8612/"
				+ "loc/IncommonuseStationAdd.json?uid=" + uid+"&lat="+lat+"&lon="+lon+"&name="+URLEncoder.encode(name);
		Utils.printDebugInfo("添加常用叫车点url->"+url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("添加常用叫车点结果");
			result = JSON.getRequest(is);
		}
		return result;
	}

	// 删除常用叫车点
	public static String delCommPoi(int poiId) {
		String result=null;
		String url = "http://203.0.113.26:8612/"
				+ "loc/IncommonuseStationDelete.json?id=" + poiId;
		Utils.printDebugInfo("删除常用叫车点url->"+url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("删除常用叫车点结果");
			
			
			result= JSON.getRequest(is);
		}
		return result;
	}

	// 历史叫车点查询
	public static List<CommPoi> getHistoryPoi(String id) {
		String url = "http://203.0.113.26:8612/loc/HistoryStationSearch.json?uid=" + id;
		Type listType = new TypeToken<LinkedList<CommPoi>>() {
		}.getType();
		Utils.printDebugInfo("历史叫车点查询Url-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			return JSON.getBeanListFromJson(is, listType,"POI");
		}
		return null;
	}
	
	// 注册请求
	public static String[] req_regist(String phone,int userTypeId) {
		String[] resultArray = null;
		// The phone number is sent under the parameter name uid.
		String url = "http://203.0.113.26:8612/user/req_regist.json?"
				+ "uid=" + phone
				+ "&userTypeId=" + userTypeId;
		Utils.printDebugInfo("注册请求Url-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("注册请求结果");
			resultArray = JSON.getRequestArray(is);
		}
		return resultArray;
	}
	
	// 提交注册
	public static String[] regist(String phone, String ver, String psw, String name,int sex) {
		String[] resultArray = null;
		String md5_password = StringUtils.addMD5(psw);
		String url = "http://203.0.113.26:8612/user/regist.json?"
				+ "uid=" + phone
				+ "&validateCode=" + ver
				+ "&password=" + md5_password
				+ "&name=" + URLEncoder.encode(name)
				+ "&sex=" + sex;
		// The masked URL is logged twice, once through the umeng Log and once through Utils.
		Log.d("regist_URL=",maskSecrets(url));
		Utils.printDebugInfo("提交注册Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("提交注册结果");
			resultArray = JSON.getRequestArray(is);
		}
		return resultArray;
	}
	
	// 忘记密码请求
	public static String[] req_resetPsw(String phone) {
		String[] resultArray = null;
		String url = "http://203.0.113.26:8612/user/RequestRetrievePassword.json?uid="
				+ phone;
		Utils.printDebugInfo("忘记密码请求Url-->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("忘记密码请求结果");
			resultArray = JSON.getRequestArray(is);
		}
		return resultArray;
	}
	
	// 忘记密码提交
	public static String[] submit_resetPsw(String phone, String key, String newPsw) {
		String[] resultArray = null;
		String md5_password = StringUtils.addMD5(newPsw);
		// The key argument is sent as validateCode, and only newPsw is hashed.
		String url = "http://203.0.113.26:8612/user/RetrievePassword.json?uid=" + phone
				+ "&validateCode=" + key + "&password=" + md5_password;
		Utils.printDebugInfo("忘记密码提交Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("忘记密码提交结果");
			resultArray = JSON.getRequestArray(is);
		}
		return resultArray;
	}
	
	// 登陆
	public static Account login(String uid,String psw) {
		Account resultArray = null;
		// The password is hashed before it is sent. The parsed Account is null when there is no
		// stream.
		String md5_password = StringUtils.addMD5(psw);
		String url = "http://203.0.113.26:8612/user/login.json?"
				+ "uid=" + uid
				+ "&password=" + md5_password;
		Utils.printDebugInfo("登录Url-->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			resultArray = JSON.getLoginResult(is);
		}
		return resultArray;
	}

	// 个人资料修改
	public static String resetInfo(String userSession, String uid, String name, int sex,
			String psw) {
		String result = null;
		String md5_password = StringUtils.addMD5(psw);
		String url = "http://203.0.113.26:8612/"
				+ "user/edit_userinfo.json?userSession="+ userSession + "&uid="
				+ GetAccount.getAccount().getUid()
				+ "&name="
				+ URLEncoder.encode(name)
				+ "&sex="
				+ sex + "&password="
				+ md5_password;
		Utils.printDebugInfo("资料修改url -->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("资料修改结果" + maskSecrets(url));
			result = JSON.getRequest(is);
		}
		return result;
	}

	// 修改密码
	public static String[] resetPsw(String userSession, String uid,String oldpsw, String newpsw) {
		String[] result = null;
		String md5_oldpassword = StringUtils.addMD5(oldpsw);
		String md5_newpassword = StringUtils.addMD5(newpsw);
		// Both passwords are hashed. maskSecrets hides both values in the log because its match
		// also catches oldPassword and newPassword.
		String url = "http://203.0.113.26:8612/"
				+ "user/reset_psw.json?userSession="+userSession+"&uid=" + uid
				+ "&oldPassword="
				+ md5_oldpassword
				+ "&newPassword="
				+ md5_newpassword;
		Utils.printDebugInfo("修改密码url->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("修改密码结果");
			result = JSON.getRequestArray(is);
		}
		return result;
	}

	// 打分
	public static String submitScore(String userSession ,String phone, String psw, String orderid,
			int sysscore, int driverscore, int centerscore) {
		String result = null;
		String md5_password = StringUtils.addMD5(psw);
		String url = "http://203.0.113.26:8612/"
				+ "call/RealtimeCallScore.json?userSession="+userSession+"&phone="
				+ GetAccount.getAccount().getUid() + "&password="
				+ md5_password + "&id=" + orderid + "&systemScore="
				+ sysscore + "&driverScore=" + driverscore
				+ "&centerScore=" + centerscore;
		Utils.printDebugInfo("叫车服务打分url->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("叫车服务打分结果" + maskSecrets(url));
			result = JSON.getRequest(is);
		}
		return result;
	}
	
	//提交对地点的打分
	public static String submitPlaceScore(String lat,String lon,int score){
		String result=null;
		// lat and lon are Strings sent without encoding, and score is sent as an int.
		String url="http://203.0.113.26:8612/loc/PoiScoreAdd.json?lat="+lat+"&lon="+lon+"&score="+score;
		Utils.printDebugInfo("叫车地点打分url->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("叫车地点打分结果" + url);
			result = JSON.getRequest(is);
		}
		return result;
	}
	
	// 获取系统消息
	public static List<Notice> getNotices(String range) {
		List<Notice> resultList = null;
		Type listType = new TypeToken<LinkedList<Notice>>() {
		}.getType();
		String url;
		// A null range throws NullPointerException here. An empty range sends the request with no
		// date parameter at all.
		if (range.equals("")) {
			url = "http://203.0.113.26:8612/sys/get_new_notice.json";
		} else {
			url = "http://203.0.113.26:8612/sys/get_new_notice.json?date=" + URLEncoder.encode(range);
		}
		Utils.printDebugInfo("系统消息url->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			resultList = JSON.getNoticeListFromJson(is, listType,"Sys_Msg");
		}
		return resultList;
	}

	// 获取未完成实时叫车记录查询
	public static RealTimeCallRecord getUncompletedRealTimeCall(String userSession, String uid, String password) {
		RealTimeCallRecord result = null;
		String url = "http://203.0.113.26:8612/"
				+ "call/UncompletedRealtimeCall.json?userSession="+userSession+"&uid=" + uid+"&password="+password;
		Utils.printDebugInfo("获取未完成实时叫车url->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			result = JSON.getUnCompletedRealTime(is);
		}
		// The flag is set even when the request fails, so code that waits on it sees the check as
		// finished even if the result is null.
		GetAccount.isFinishedCheckUncompletedRealTimeCall=true;
		return result;
	}

	// 获取未完成预约叫车记录查询
	public static BookCallRecord getUncompletedSchduleCall(String uid) {
		BookCallRecord result = null;
		String url = "http://203.0.113.26:8612/call/UncompletedScheduleCall.json?uid="
				+ uid;
		Utils.printDebugInfo("获取未完成预约叫车url->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			result = JSON.getUnCompletedSchdule(is);
		}
		// As in the realtime variant, the completion flag is set whether or not a record was
		// parsed.
		GetAccount.isFinishedCheckUncompletedScheduleCall=true;
		return result;
	}
	
	//请求是否可试用
	public static String[] canTry(String mac){
		 String[] result = null;
		 // The mac value is appended unencoded.
		 String url="http://203.0.113.26:8612/sys/freeUse.json?mac="+mac;
		 Utils.printDebugInfo("请求是否可试用url->" + url);
		 InputStream is = BaseNetwork.openNetContentGET(url);
		 if(is!=null)
			 result=JSON.getRequestArray(is);
		 return result;
	}

	//获取用户金额信息
	public static UserMoney getUserMoney(String userSession , String uid, String password) {
		UserMoney result = null;
		String url = "http://203.0.113.26:8612/"
				+ "/user/GetUserMoney.json?userSession="+userSession+"&uid=" + uid+"&password="+password;
		Utils.printDebugInfo("获取用户的金额信息url->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			result = JSON.getUserMoney(is);
		}
		return result;
	}

	//获取价格
	public static CallPrice getCallPrice(String userSession, String phone, String password) {
		CallPrice result = null;
		String url = "http://203.0.113.26:8612/"
				+ "combo/InitializeMyZone.json?userSession="+userSession+"&phone=" + phone+"&password="+password;
		Utils.printDebugInfo("获取用户的金额信息url->" + maskSecrets(url));
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			result = JSON.getCallPrice(is);
		}
		return result;
	}
	
	//获取我的预约信息
		public static BookCallRecord getMySchedule(String userSession, String password ,String uid) {
			BookCallRecord result = null;
			String url = "http://203.0.113.26:8612/"
					+ "call/UnTothetimedScheduleCall.json?userSession="+userSession+"&password="+password+"&uid=" + uid;
			Utils.printDebugInfo("获取我的预约url->" + maskSecrets(url));
			InputStream is = BaseNetwork.openNetContentGET(url);
			if (is != null) {
				// This method reuses the parser from getUncompletedSchduleCall, so the reply must
				// have the same BookCallRecord shape.
				result = JSON.getUnCompletedSchdule(is);
			}
			return result;
		}

	//用户反馈信息
	public static String sendFeedBack(String content,String title){
		String result=null;
		// content is URL-encoded, but title is sent raw as the type parameter.
		String url="http://203.0.113.26:8612/sys/feedback.json?content="+URLEncoder.encode(content)+"&type="+title;
		Utils.printDebugInfo("反馈信息url->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		if (is != null) {
			Utils.printDebugInfo("反馈结果");
			result = JSON.getRequest(is);
		}
		return result;
	}

	//获取最新版本
	public static VersionInfo updateVersion(String version){
		VersionInfo result=null;
		// The client parameter is always sent as 0.
		String url="http://203.0.113.26:8612/sys/updateVersion.json?version="+version+"&client=0";
		Utils.printDebugInfo("版本更新url->"+url);
		InputStream is=BaseNetwork.openNetContentGET(url);
		if(is!=null)
		{
			result=JSON.getVersion(is);
		}
		return result;
	}
	
	//根据用户输入的地址，获取其经纬度
	public static List<AddressInfo> getAddressLatlon(String city,String addr){
		List<AddressInfo> result=null;
		// Both addr and city are encoded, because free-form address text may contain spaces or
		// reserved characters.
		String url="http://203.0.113.26:8612/loc/codeAddr.json?addr="+URLEncoder.encode(addr)+"&city="+URLEncoder.encode(city);
		Utils.printDebugInfo("地址解析url->"+url);
		Type listType = new TypeToken<LinkedList<AddressInfo>>(){}.getType();
		InputStream is=BaseNetwork.openNetContentGET(url);
		if(is!=null)
		{
			result=JSON.getAddress(is,listType,"detail");
		}
		return result;
	}
	
	
	//获取反馈类型
	public static List<FeedBackType> getFeedBackType(){
		List<FeedBackType> result = null;
		Type listType = new TypeToken<LinkedList<FeedBackType>>(){}.getType();
		String url = "http://203.0.113.26:8612/sys/FeedbackType.json";
		Utils.printDebugInfo("获取反馈类型url->" + url);
		InputStream is = BaseNetwork.openNetContentGET(url);
		
		if (is != null) {
			Utils.printDebugInfo("获取反馈类型结果");
			// The list is read under the key "Sys_Feedback_Type" and comes back as a LinkedList of
			// FeedBackType.
			result=JSON.getFeedBackTypeListFromJson(is,listType,"Sys_Feedback_Type");
		}
		return result;
	}
	
	//运行信息
	public static void runLog(String devId,int mt,String brand,String dm){
		// brand and dm are encoded, while devId goes out raw as mac, mt as an int, and type is
		// always 0.
		String url="http://203.0.113.26:8612/sys/user_logger.json?mac="+devId+"&mt="+mt+"&brand="+URLEncoder.encode(brand)+"&dm="+URLEncoder.encode(dm)+"&type="+0;
		Utils.printDebugInfo("运行记录url"+url);
		InputStream is=BaseNetwork.openNetContentGET(url);
		if(is!=null){
			Utils.printDebugInfo("运行记录结果");
			// The parsed reply is only logged. Nothing is returned, so a failed run log is
			// invisible to callers.
			Utils.printDebugInfo(JSON.getRequest(is));
		}
	}
	
	// 叫车点分数查询，无结果时默认3分
	public static int getPlaceScore(String lat,String lon){
		String url="http://203.0.113.26:8612/loc/PoiScoreSearch.json?lat="+lat+"&lon="+lon;
		Utils.printDebugInfo("叫车点分数查询url"+url);
		InputStream is=BaseNetwork.openNetContentGET(url);
		// Only when the stream exists is the parsed score returned, so a network failure cannot be
		// told apart from a real score of 3.
		if(is!=null)
			return JSON.getPoiScore(is);
		return 3;
	}
}
