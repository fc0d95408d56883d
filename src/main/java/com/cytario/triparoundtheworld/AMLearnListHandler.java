/*
 * Bridge handed to the list page's JavaScript; navigateMap forwards the id to the owning activity.
 */
package com.cytario.triparoundtheworld;

public class AMLearnListHandler {

	AMLearnListView parentActivity;
	
	public AMLearnListHandler(AMLearnListView activity) {
		parentActivity = activity;
	}
	
	public void navigateMap(int id) {
		parentActivity.javascriptNavigateMap(id);
	}
	
}
