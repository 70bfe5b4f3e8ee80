/*
 * Unchecked exception thrown by requestAds when AMSAddress has no domain.
 */
package com.calrevio.ams;

public class AMSNoDomainException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public AMSNoDomainException(String msg)
	{
        super(msg);
    }
}
