/*
 * Process-wide holder for the logged-in session: the LoginResult, the current store and the
 * dashboard data. Callers share it by reaching it through getInstance and reading or replacing its
 * fields through plain getters and setters. Each getter returns null until the matching setter has
 * run.
 */
package com.ixrerio.admin.model;

import java.io.Serializable;

public class UserData implements Serializable {

 	LoginResult userDetail;
    StoreResponseModel storeResponseModel;
 	DashboardResponseModel dashboardResponseModel;
 	private static UserData ourInstance = new UserData();

    private UserData() {
    }

 	 	public DashboardResponseModel getDashboardResponseModel() {
		return dashboardResponseModel;
	}

	public void setDashboardResponseModel(DashboardResponseModel dashboardResponseModel) {
		this.dashboardResponseModel = dashboardResponseModel;
	}

	public StoreResponseModel getStoreResponseModel() {
		return storeResponseModel;
	}

	public void setStoreResponseModel(StoreResponseModel storeResponseModel) {
		this.storeResponseModel = storeResponseModel;
	}

	public LoginResult getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(LoginResult userDetail) {
		this.userDetail = userDetail;
	}

	
	/**
	 * Returns the single shared instance. The instance is created eagerly when the class loads, so
	 * the null check only creates one if the field has been cleared.
	 */
	public static UserData getInstance() {
		 
		  if (ourInstance== null)
		  {
			  ourInstance=new UserData();
		  }
	        return ourInstance;
	    }
}
