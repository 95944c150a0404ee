/*
 * Groups fixed string keys for the MQTT host URI, keep-alive time, topic and client id; each key
 * is the class-name prefix followed by its constant's name.
 */
package com.quaralia.mobileframe.mqtt;

/**
 * 管理所有的key
 *
 */

public class SMP_MQTTTEXT_KEY {
	public static final class KEY {
		public static final String HOSTURI = "SMP_MQTTTEXT_KEY_HOSTURI";
		public static final String KEEPALIVETIME = "SMP_MQTTTEXT_KEY_KEEPALIVETIME";
		public static final String TOPIC = "SMP_MQTTTEXT_KEY_TOPIC";
		public static final String CLIENTID = "SMP_MQTTTEXT_KEY_CLIENTID";
	}

}
