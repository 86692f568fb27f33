/*
 * Builds the photo list's FragmentHost for ViewModelProvider, handing it the fragment this factory
 * was made with; each create call returns a new FragmentHost, whatever class is asked for.
 */
package com.midavia.weatherapps.viewmodel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the photo list's view model for its fragment.
 */
public class WeatherViewModelFactory implements ViewModelProvider.Factory {
    private final Fragment fragment;

    public WeatherViewModelFactory(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The cast holds only when modelClass is FragmentHost or a supertype of it.
        return (T) new FragmentHost(fragment);
    }
}
