package us.syvitro.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fragment with a root view, a list and its host activity, set up by initViews().
 */
public abstract class BaseFragment extends Fragment {

    protected View fragmentView;
    protected RecyclerView recyclerView;
    protected AppCompatActivity activity;

    protected abstract void initViews();
}
