/*
 * Edits one string passed in under "editmarkactivity:data" and shows "editmarkactivity:title" as
 * the screen title. When the user leaves by back or the toolbar home button, it returns the
 * trimmed text under the same data key with RESULT_OK.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;

public class EditTextActivity extends BaseActivity {

    private EditText editText;
    private String title = null;
    public String data = null;

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        title = extras.getString("editmarkactivity:title");
        data = extras.getString("editmarkactivity:data");
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        returnResult();
        super.onBackPressed();
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("editmarkactivity:data", editText.getText().toString().trim());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mark);
        readExtras();
        addToolbarSupport();
        editText = (EditText) findViewById(R.id.et_edit_mark);
        // The cursor is placed after the existing text. With no extras, both title and data stay
        // null.
        if (!TextUtils.isEmpty(data)) {
            editText.setText(data);
            editText.setSelection(data.length());
        }
        setTitle(title);
        editText.setText(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home returns the same result as back before finishing.
        if(item.getItemId() == android.R.id.home) {
            returnResult();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


}
