/*
 * Creates the app's view models from one process-wide factory, giving each one the Application the
 * factory was first built with. getInstance must be called first. create then checks the requested
 * class against four known view model types in a fixed order, and throws for any other class.
 */
package com.duowan.golive;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.duowan.golive.setting.FeedbackViewModel;
import com.duowan.golive.setting.LaboratoryViewModel;
import com.duowan.golive.setting.SettingViewModel;

public class AppViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * The static field keeps the factory for the life of the process. volatile lets the
     * double-checked lock in getInstance publish a fully built object to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppViewModelFactory instance;

    private final Application application;

    /**
     * Only the first caller's application is kept. Once instance is set, the argument on later
     * calls is ignored.
     */
    public static AppViewModelFactory getInstance(Application application) {
        if (instance == null) {
            synchronized (AppViewModelFactory.class) {
                if (instance == null) {
                    instance = new AppViewModelFactory(application);
                }
            }
        }
        return instance;
    }

    private AppViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        AndroidViewModel viewModel;
        // isAssignableFrom is true when modelClass is the listed class or one of its supertypes,
        // so branch order decides the winner. For example, asking for ViewModel.class would match
        // LaboratoryViewModel first.
        if (modelClass.isAssignableFrom(LaboratoryViewModel.class)) {
            viewModel = new LaboratoryViewModel(application);
        } else if (modelClass.isAssignableFrom(SettingViewModel.class)) {
            viewModel = new SettingViewModel(application);
        } else if (modelClass.isAssignableFrom(FeedbackViewModel.class)) {
            viewModel = new FeedbackViewModel(application);
        } else if (modelClass.isAssignableFrom(MainViewModel.class)) {
            viewModel = new MainViewModel(application);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
        }
        // This cast is unchecked but holds, because the branch that ran built an object assignable
        // to modelClass.
        return (T) viewModel;
    }
}
