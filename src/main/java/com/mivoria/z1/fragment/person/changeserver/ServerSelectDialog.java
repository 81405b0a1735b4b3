/*
 * Builds and wires the whole dialog in its constructor. It first shows the current server: the
 * matching radio button is checked, or, for any other address, that address is put in the text
 * field. The socket field is filled from the saved "port". Checking a button empties the text
 * field. On confirm, a typed address takes priority over the checked button, and both the server
 * and the trimmed port are saved before the dialog closes. Cancel closes the dialog without
 * saving.
 */
package com.mivoria.z1.fragment.person.changeserver;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.mivoria.z1.R;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;

/**
 * Chooses the cloud the app talks to (non-prod builds only): production, stress, test, or an
 * address typed in, with the socket's host:port. The choice is saved as the "server" and
 * "port" settings and is used from the next start of the app.
 */
public class ServerSelectDialog extends Dialog {

    public ServerSelectDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_server_select, null);
        RadioGroup servers = view.findViewById(R.id.rg_server);
        EditText otherServer = view.findViewById(R.id.et_server);
        EditText socket = view.findViewById(R.id.et_port);
        String current = NetWorkUrl.getSERVER();
        if (NetWorkUrl.SERVER_PROD.equals(current)) {
            servers.check(R.id.rb_prod);
        } else if (NetWorkUrl.SERVER_STRESS.equals(current)) {
            servers.check(R.id.rb_stress);
        } else if (NetWorkUrl.SERVER_TEST.equals(current)) {
            servers.check(R.id.rb_test);
        } else {
            // No button is checked here, so the typed field alone holds the current choice, and
            // confirming keeps it unless it is cleared.
            otherServer.setText(current);
        }
        servers.setOnCheckedChangeListener((group, checkedId) -> {
            // Any real check clears the typed address, so the checked button decides on confirm;
            // checkedId is NO_ID only when the group's check is cleared.
            if (checkedId != View.NO_ID) {
                otherServer.setText("");
            }
        });
        socket.setText(SharedpreferencesUtil.get("port", ""));
        view.findViewById(R.id.dialog_confirm_sure).setOnClickListener(v -> {
            String server = otherServer.getText().toString().trim();
            if (TextUtils.isEmpty(server)) {
                int checked = servers.getCheckedRadioButtonId();
                // When no button is checked, getCheckedRadioButtonId gives NO_ID, which matches
                // neither id and falls through to production.
                server = checked == R.id.rb_stress ? NetWorkUrl.SERVER_STRESS
                        : checked == R.id.rb_test ? NetWorkUrl.SERVER_TEST : NetWorkUrl.SERVER_PROD;
            } else if (!server.endsWith("/")) {
                // A typed address is normalised to end with a slash, e.g. "host:8080" becomes
                // "host:8080/"; an address that already ends with one is saved as typed.
                server = server + "/";
            }
            SharedpreferencesUtil.save(NetWorkUrl.KEY_SERVER, server);
            // The port is saved even when empty, replacing any earlier value.
            SharedpreferencesUtil.save("port", socket.getText().toString().trim());
            ToastUtil.show(R.string.server_changed);
            dismiss();
        });
        view.findViewById(R.id.dialog_confirm_cancle).setOnClickListener(v -> dismiss());
        setContentView(view);
    }
}
