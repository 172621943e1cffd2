/*
 * Support fragment base that is on the EventBus from onCreate to onDestroy. It adds a typed view
 * lookup and a toast helper.
 */
package com.LorreLio.potobase.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.LorreLio.potobase.event.EventBus;

/**
 * Support fragment registered on the EventBus while it exists.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        // The cast is unchecked: a wrong type parameter throws ClassCastException at the call
        // site.
        return (T) parent.findViewById(id);
    }

    public void showToast(String text) {
        // getContext is null once the fragment is detached, and the toast is then silently
        // skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
