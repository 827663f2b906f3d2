package com.tallatix.android.fragment;

import android.os.Bundle;

/**
 * Interface for handling updating of arguments and where performing logic on the data takes place.
 */
public interface IUpdateArguments {
    /**
     * Applies a new arguments Bundle to a fragment that already exists.
     */
    void updateArguments(Bundle arguments);
}
