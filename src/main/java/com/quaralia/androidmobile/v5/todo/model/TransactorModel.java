/*
 * The user guid and display name of one transactor.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;

/**
 * 处理人（默认处理人、可选处理人）
 */
public class TransactorModel implements Serializable {
	public String UserGuid;
	public String DisplayName;
}
