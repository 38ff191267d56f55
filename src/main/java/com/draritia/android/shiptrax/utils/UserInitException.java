package com.draritia.android.shiptrax.utils;

/**
 * Exception processed during users login
 */
public class UserInitException extends Exception
	{
	private static final long	serialVersionUID	= 1L;

	public UserInitException(String message)
		{
		super(message);
		}
	}
