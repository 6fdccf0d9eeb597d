package com.splunk.mint;

/** Stand-in for Splunk MINT's event levels, in Android's log level order. */
public enum MintLogLevel {
    Verbose, Debug, Info, Warning, Error
}
