package com.draritia.android.shiptrax.utils;

/**
 * Exception processed during users login
 */
public class TokenException extends Exception
	{
	private static final long	serialVersionUID	= 1L;

	public TokenException(String message)
		{
		super(message);
		}
	}
