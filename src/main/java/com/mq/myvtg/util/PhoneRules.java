package com.mq.myvtg.util;

/**
 * How a typed phone number becomes the local form the gateway knows: separators are stripped,
 * then the country code is dropped.
 */
public final class PhoneRules {
    public static final String[] STRIP_TOKENS = {" ", "-", ".", "+", "(", ")"};
    public static final String[] PREFIXES = {"00257", "257"};
    public static final String[] REPLACEMENTS = {"", ""};
    /** Recharge opens the choice dialog when true, the card-recharge screen otherwise. */
    public static boolean rechargeViaDialog = true;
}
