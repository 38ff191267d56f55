package com.draritia.android.shiptrax.web;

public interface IRequestTaskBase
	{
	/**
	 * Need to implement this function and define request logic
	 */
	public abstract String doBackgroundWork(String... message) throws Exception;
	}
