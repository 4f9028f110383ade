/*
 * Keeps one MQTT connection for the logged-in chat user and carries chat traffic over it. onStart
 * turns start and send requests into messages for a background HandlerThread, whose handler
 * creates or reconnects the inner client wrapper and publishes outgoing Msg objects. A
 * connectivity receiver drops the paho client when no network is active and posts a reconnect when
 * one returns. The wrapper subscribes to a per-user topic and broadcasts each batch of parsed
 * incoming messages to MsgReceiver. On a lost connection it runs the kick check, which either
 * reconnects or logs out and posts KICK. The flags ismqttconect and isConnecting are shared by the
 * work thread, the receiver on the main thread and the kick-check thread.
 */
package com.talmeria.main.zmit2.chat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmeria.comm.WSError;
import com.talmeria.main.AppApplication;
import com.talmeria.main.zmit2.chat.entity.Msg;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.json.JSONException;

@SuppressLint("NewApi")
public class MsgService extends Service {
	private NetstateReceiver netstateReceiver;
	/**
	 * Copied from StaticString.user_name on each start command; it is the MQTT client id and the
	 * suffix of the subscribed topic.
	 */
	private String userid;
	/**
	 * Filled from TelephonyManager when the connection is lost and sent with the kick check.
	 */
	private String deviceId;

	/**
	 * All MQTT connecting and publishing happens on this thread through its handler, so onStart
	 * and the network receiver only post messages to it.
	 */
	HandlerThread mWorkThread;
	WorkThreadHandler mWorkThreadHandler;

    private static final String TAG = "MsgService";
    public static final int CHAT_START_SERVICE = 0;
    public static final int CHAT_SEND_MESSAGE = 2;
    public static final int KICK = 3;//账号被踢下线
    /**
     * QoS 1 (at-least-once delivery) is used for the subscription and for every publish, so a
     * message can arrive more than once.
     */
    private final int MSG_QOS = 1;
    /**
     * Counts connect failures in a row. Starting at 1, each failure below 20 adds one and retries,
     * so the twentieth failure stops retrying and resets the count to 1: at most 20 attempts per
     * run.
     */
    private int connectionCount = 1;
    /**
     * While set, connect does nothing. Only a failed connect, a lost connection or a lost network
     * clears it, so after a successful connect further start requests are no-ops until one of
     * those happens.
     */
    private boolean isConnecting = false;
    /**
     * Set after a successful connect; the send path calls reConnect first when it is false.
     */
    private boolean ismqttconect = false;
	public static boolean isScreenClose=false;
    /**
     * Created by the first start message on the work thread; null before that and after onDestroy.
     */
    MQTTClient mMQTTClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public synchronized MQTTClient getMqttClient() {
        return mMQTTClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("消息","MSG_SERVICE已经启动");
        // Background priority; its looper drives mWorkThreadHandler, so requests are handled one
        // at a time in the order they were posted.
        mWorkThread = new HandlerThread("chatWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();
        mWorkThreadHandler = new WorkThreadHandler(mWorkThread.getLooper());
        Log.e("msg", "service 的   oncreate 方法");
        Log.e("msgService,pid,tid,uid",String.format("%d,%d,%d", Process.myPid(), Process.myTid(),Process.myUid()));
        //注册网络传播改变广播接收者
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netstateReceiver = new NetstateReceiver();
        registerReceiver(netstateReceiver, filter);

        // Lifts the main-thread network check. The connectivity receiver runs on the main thread
        // and hands its reconnect to the work thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    @Override
	public void onDestroy() {
		Log.e("", "oplain.msgservice.ondestroy");
        // 解除广播接收者

		unregisterReceiver(netstateReceiver);
        try {
            Log.e("service11","停掉服务里的线程   ");
            if (mWorkThread != null) {
                // quit discards messages still in the queue, so pending sends are lost.
                mWorkThread.quit();
                mWorkThread = null;
            }


            if (getMqttClient() != null) {


                mMQTTClient.stop();
                mMQTTClient = null;



            }
            Log.e("service11","停掉服务里的线程   lllll");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("service11","停止该服务    ");
        }

	}

    @Override
	public void onStart(Intent intent, int startId) {

        // Read again on every start command, so later subscriptions use the current login; an
        // existing paho client keeps the id it was created with.
        userid = StaticString.user_name;

        try {
            // A missing workAction extra counts as a start request. A null intent throws here and
            // the catch swallows it.
            int workAction = intent.getIntExtra("workAction", CHAT_START_SERVICE);
            Log.e("msg", "重复登录测试       ++++" + workAction);
            switch (workAction) {
                case CHAT_START_SERVICE: {
                    Message.obtain(mWorkThreadHandler, workAction, null).sendToTarget();
                }
                break;
                case CHAT_SEND_MESSAGE: {
                    // The Msg arrives as a Serializable extra and reaches the work thread as
                    // msg.obj.
                    Msg msg = (Msg) intent.getSerializableExtra("msg");

                    Log.i("msg", "发送的内容信息" + Msg.ParseMsgToStr(msg));
                    Message.obtain(mWorkThreadHandler, workAction, msg).sendToTarget();
                }
                break;
                default: {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	

	
	//重写广播接收者
	private class NetstateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager manage=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//检查网络链接
		NetworkInfo mobileNetworkInfo=manage.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetworkInfo=manage.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetworkInfo = manage.getActiveNetworkInfo();
		 // With no active network the flags are reset and the paho client is dropped without a
		 // disconnect, so the next connect builds a fresh one.
		 if(activeNetworkInfo==null){
			 ismqttconect=false;
			 isConnecting = false;
			 if(mMQTTClient!=null){
			mMQTTClient.mMqttClient=null;
			 }
			System.out.println("-----网络中断，请检查网络...");
		} else if (getMqttClient() != null) {
			 System.out.println("----------网络开启  重连中");
			 Message.obtain(mWorkThreadHandler, CHAT_START_SERVICE, null).sendToTarget();


		 }
				


		}
		
		
		
	}
	
	/**
	 * Wraps one paho client and is also its callback, so connection loss and incoming messages
	 * come back here.
	 */
	private class MQTTClient implements MqttCallback {
        private MqttClient mMqttClient;
        private String MQTT_HOST = StaticString.CHAT_URL;

        public MQTTClient() {

        }

        /**
         * Creates the paho client if needed, connects, subscribes to this user's topic and
         * broadcasts a refresh. A failure retries at once by calling connect again through
         * reConnect on the same thread, until connectionCount reaches 20. The last failure drops
         * the client and broadcasts the refresh so listeners see the disconnected state.
         */
        public synchronized void connect() {

            Log.e("msg", "oplain.msgservice.MQTTClient.connect=" + (mMqttClient == null));

            if (!isConnecting) {
                try {
                    isConnecting = true;
                    if (mMqttClient == null) {
                        Log.e("msg", "MQTT_HOST" + MQTT_HOST);
                        Log.e("msg", "userid" + userid);

                        // The user id is the client id. Under the MQTT rules, a second connection
                        // with the same id makes the broker drop the first, which then gets
                        // connectionLost.
                        mMqttClient = new MqttClient(MQTT_HOST, userid, null);

                        mMqttClient.setCallback(this);
                    }
                    // Connects only when needed; the subscribe below runs on every pass that gets
                    // this far.
                    if (!mMqttClient.isConnected()) {
                        mMqttClient.connect(getConnectOptions());
                        ismqttconect = true;
                        AppApplication.getApp().setMqttConnect(true);
                        Log.e("", "connection_cesh33333");
                    }
                    Log.i("msg", "connection_cesh订阅" + userid);
                    // Each user listens on talmeria/integrate/<userid>; publishToTopic writes to
                    // the same prefix followed by the recipient's id.
                    mMqttClient.subscribe("talmeria/integrate/" + userid, MSG_QOS);
                    Log.i("msg", "connection_cesh订阅");
                    Intent intent = new Intent("com.talmeria.zmit2.refresh");
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnecting = false;
                    Log.e("msg", "userid" + userid);
                    Log.e("msg", "订阅异常 情况是     " + e.getCause() + "++++" + e.toString());
                    AppApplication.getApp().setMqttConnect(false);
                    Log.e("msg", "connectCount---->count" + connectionCount);
                    // For example, after the twentieth failure in a row the client is dropped, so
                    // the next start builds a new one, and the counter starts over.
                    if (connectionCount >= 20) {
                        Intent intent = new Intent("com.talmeria.zmit2.refresh");
                        sendBroadcast(intent);
                        mMqttClient = null;
                        connectionCount = 1;
                    } else {
                        connectionCount++;
                        getMqttClient().reConnect();
                    }

                }
            }
        }

        public boolean publishToTopic(byte[] playload, String topic) {
            Log.e("", "oplain.msgservice.MQTTClient.publishToTopic=" + (mMqttClient == null));
            try {
                // Without a client or a topic, or when the publish fails, nothing is sent and false
                // tells the caller. Messages are not retained.
                if ((mMqttClient != null) && (topic != null)) {
                    mMqttClient.getTopic("talmeria/integrate/" + topic).publish(playload, MSG_QOS, false);
                    return true;
                }
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Disconnects if connected, then forgets the client and clears the app-wide connection
         * flag; an exception from disconnect leaves the client set.
         */
        public void stop() {
            if (mMqttClient != null) {
                try {
                    if (mMqttClient.isConnected()) {
                        mMqttClient.disconnect();
                    }
                    mMqttClient = null;
                    AppApplication.getApp().setMqttConnect(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public boolean icConnected() {
            return mMqttClient != null && mMqttClient.isConnected();
        }

        /**
         * With clean session off, the broker keeps the subscription and queues QoS 1 messages for
         * this client id while it is offline. The 10-second keep-alive makes a dead link show up
         * through connectionLost soon.
         */
        private MqttConnectOptions getConnectOptions() {
            MqttConnectOptions mqttOptions = new MqttConnectOptions();
            mqttOptions.setCleanSession(false);
            mqttOptions.setKeepAliveInterval(10);
            mqttOptions.setUserName("bbsmqtt");
            mqttOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
            return mqttOptions;
        }

        /**
         * A plain pass-through, so it is also a no-op while isConnecting is set.
         */
        private void reConnect() {
            Log.e("msg", "oplain.msgservice.MQTTClient.reConnect=" + userid);

            connect();
        }

        /**
         * Resets the flags and drops the paho client so the next connect builds a new one. It then
         * runs the kick check only when the service's user is still the logged-in user, and in
         * every case broadcasts a refresh.
         */
        @Override
        public void connectionLost(Throwable cause) {
            System.out.println("MsgService.MQTTClient.connectionLost()");
            AppApplication.getApp().setMqttConnect(false);
            ismqttconect = false;
            isConnecting = false;
            mMQTTClient.mMqttClient = null;
            Log.e("", "  +++  连接断开+code:" + cause.toString());

            TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId=tm.getDeviceId();
            if(userid.equals(StaticString.user_name)){
            	isBt(userid,deviceId);
			}
            Intent intent = new Intent("com.talmeria.zmit2.refresh");
            sendBroadcast(intent);
        }

        /**
         * Resets the static login fields and the stored isLogin flag; commit writes synchronously,
         * on the kick-check thread that calls it.
         */
        private void clearLoginData() {
            StaticString.appData.clear();
            StaticString.user_name = "";
            StaticString.head_image_url = "";
            StaticString.user_image_url = "";
            StaticString.attentionNum="";
            StaticString.fansNum="";
            StaticString.isLogin = false;
            getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
        }
        public void isBt(final String userid, final String deviceid){
        	// The kick check is a network call, so it runs on its own thread. is_kick 0 means
        	// reconnect; any other value wipes the login data and posts KICK to the work thread.
        	Thread isBtThread = new Thread(new Runnable() {
				@Override
				public void run() {
					LogicProxy lc=new LogicProxy();
					try {
						// lc.isBt makes the server request; a WSError, or JSON without is_kick, is
						// handled like 0 and reconnects.
						int is_kick=lc.isBt(userid, deviceid).getInt("is_kick");
						Log.e("msg", "is_kick-------------->"+is_kick);

                        if(is_kick==0)
                            getMqttClient().reConnect();
                        else{
                            clearLoginData();
                            Message msg = new Message();
                            msg.what = KICK;
                            // KICK is handled on the work thread, which sends the ordered dialog
                            // broadcast.
                            mWorkThreadHandler.sendMessage(msg);
                        }


					} catch (WSError e) {
						e.printStackTrace();
						getMqttClient().reConnect();
					} catch (JSONException e) {
						e.printStackTrace();
						getMqttClient().reConnect();
					}
				}
			});
        	isBtThread.start();
        
        	
        }
                

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                Log.e("msg", "信息发送完成,ok回调" + token.getMessage() + "---- xinashi xiaoguo   :  " + (token.toString()));
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        /**
         * One payload may carry several Msg objects; a non-empty parse result goes to MsgReceiver
         * in a single explicit broadcast.
         */
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Log.e("msg", "oplain.msgservice.MQTTClient.callback.messageArrived");

            List<Msg> listMsg = new ArrayList<Msg>();
            listMsg = MQTTMsgFormat.parseMQTTMsg(message.getPayload());

            if (listMsg.size() != 0) {
            	
            	Intent intentMsg = new Intent(MsgService.this, MsgReceiver.class);
                intentMsg.putExtra("msg", (Serializable) listMsg);
                sendBroadcast(intentMsg);

            }
        }
    }


    private class WorkThreadHandler extends Handler {
        public WorkThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // The first start creates and connects the wrapper; later ones go through
                // reConnect, which does nothing while isConnecting is still set.
                case CHAT_START_SERVICE: {
                    Log.e("msg", "oplain.msgservice.WorkThreadHandler.chat_start_service");
                    if (mMQTTClient == null) {
                        mMQTTClient = new MQTTClient();
                        mMQTTClient.connect();
                    } else {
                        mMQTTClient.reConnect();
                    }
                    Log.v("msg", "--------lianlian  " + userid);
                    break;
                }
                case CHAT_SEND_MESSAGE:
                    Log.e("", "oplain.msgservice.WorkThreadHandler.chat_send_message");
                    Msg message = (Msg) msg.obj;
                    // Send requests that arrive before any start request are dropped. The topic
                    // suffix is the recipient, matching the per-user topic each client subscribes
                    // to. A message that could not be published is marked not sent in the chat.
                    if (getMqttClient() != null) {
                        if (!ismqttconect) {
                            mMQTTClient.reConnect();
                        }
                        Log.i("msg", "发送的内容信息" + Msg.ParseMsgToStr(message));
                        // A failed publish marks the cached message under the key from plus
                        // postTime; for example, sender u1 with postTime 1700 gives u11700.
                        if (!mMQTTClient.publishToTopic(MQTTMsgFormat.getMQTTMsg(message), message.getTo())) {
                            MsgManager.getInstance().changeMsgInCache(message.getFrom() + message.getPostTime(), message.getTo());
                        }
                    }
                    break;
                case KICK:
                    Log.e("msg","<------------is_kick ---------->");
                    Intent intentNotice = new Intent("com.talmeria.zmit2.ACTIVITY_DIALOG");
                    // Sent ordered through the application context, so receivers handle it one
                    // after another by priority.
                    AppApplication.getApp().sendOrderedBroadcast(intentNotice, null);

                    break;
                default:
                    break;
            }
        }

    }
}
