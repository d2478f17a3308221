/*
 * Declares one constant shared by the classes that read it.
 */
package com.galbetra.app.taxi.utils;

public interface StaticParams {
	// 空串：taxi.db 放在应用自己的 databases 目录（Context.getDatabasePath）
	String DATABASE_PATH = "";
}
