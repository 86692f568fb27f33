package base;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments: keeps the context it is attached to and shows short messages.
 */
public class BaseFragment extends Fragment {

    /** Shows one short message to the user. */
    public interface Notifier {
        void show(String message);
    }

    /** The context this fragment is attached to, set in onAttach. */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected Notifier getNotifier() {
        return this::showMessage;
    }
}
