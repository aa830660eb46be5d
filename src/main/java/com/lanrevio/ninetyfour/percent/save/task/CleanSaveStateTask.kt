/*
 * Wipes the cloud save snapshots and the local progression tracking through DeleteGameDataTask. It
 * then connects its own Games client, and on success disconnects and sets the
 * gpgs_connection_is_refuse preference to true. The job is reported finished even when the
 * connection fails.
 */
package com.lanrevio.ninetyfour.percent.save.task

import android.content.Context
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.Games
import com.gardenor.kutil.application.boolPref

class CleanSaveStateTask(context : Context) : GameDataTask(context){

	private var refuseConnection by context.boolPref("gpgs_connection_is_refuse", false, "appPrefs")

	private val googleApiClient : GoogleApiClient = GoogleApiClient.Builder(context)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.addApi(Drive.API)
		.addScope(Drive.SCOPE_APPFOLDER)
		.build()
	override val threadId = 14

	fun onHandleWork(){
		// Delete saved data before signing out.
		DeleteGameDataTask(context).deleteData("save")
		if (googleApiClient.connectSync().isSuccess) {
			// Save refuse connection.
			googleApiClient.disconnect()
			refuseConnection = true
		}
		onJobFinished(true)
	}
}
