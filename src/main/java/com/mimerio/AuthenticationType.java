package com.mimerio;

/**
 * Enumeration to identify the required authentication for the specified
 * Configuration context.  Generally, the actions performed in instance level
 * contexts require the  ING_SET or ING_CONTROL authentications available
 * by using a privileged account. 
 */
public enum AuthenticationType
{
 /** The default privileges for this process or connection */
 CURRENT_USER,
 /** Privileged authentication to run with ING_SET or ING_CONTROL */
 ANOTHER_USER
}
