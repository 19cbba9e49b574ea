/*
 * Abstract fragment base that requires each subclass to implement a key-down handler returning a
 * boolean.
 */
package com.bravetec.camv.album;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public abstract class BaseKeyFragment extends Fragment {
    public abstract boolean onKeyDown(KeyEvent event, int keyCode);
}
