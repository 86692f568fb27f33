package base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.midavia.grumpycatweather.R;

/**
 * The base of the app's activities. After setContentView it binds the views of a subclass that
 * has a hand-written "<class>_ViewBinding" (the ButterKnife form: a constructor taking the
 * activity and the root view).
 */
public class BaseActivity extends AppCompatActivity {

    /** The running activity, set by the subclass. */
    protected Activity activity;
    /** The widget configure screen, set by it. */
    protected Activity configureActivity;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    private void bindViews() {
        Class<?> binding;
        try {
            binding = Class.forName(getClass().getName() + "_ViewBinding");
        } catch (ClassNotFoundException none) {
            return;
        }
        try {
            binding.getConstructor(getClass(), View.class).newInstance(this, getWindow().getDecorView());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot bind " + getClass().getName(), ex);
        }
    }

    /** The top bar's close button, when the layout has one, acts as Back. */
    protected void initToolbar() {
        View close = findViewById(R.id.close_image_button);
        if (close != null) {
            close.setOnClickListener(v -> onBackPressed());
        }
    }

    protected void launch(Intent intent) {
        startActivity(intent);
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
