/*
 * Watches a group of EditTexts and tells a CompleInfoInput listener when all of them hold text, or
 * when one is cleared. Each field carries an EditHolder tag whose flag is true while the field is
 * non-empty; the constructor sets these tags and setCompleteInfoListener then attaches one watcher
 * per field. When an edit inserts text without replacing any, a task on the shared ThreadPool
 * scans every tag and calls completeProcess if all are filled. Clearing a field calls
 * unCompleteProcess at once, on the thread that delivered the edit.
 */
package com.oblator.smartTws.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.oblator.smartTws.queue.ThreadPool;

import java.util.List;

public class EditTextWatcher {

    public List<EditText> editTexts;
    public CompleInfoInput compleInfoInput;
    private boolean isCompleteInfo = false;

    public EditTextWatcher(List<EditText> editTexts) {
        this.editTexts = editTexts;
        setTag();
    }

    /**
     * Every flag starts false, so a field counts as unfilled until its first edit leaves text,
     * even if it already held text before.
     */
    private void setTag() {
        for (int i = 0; i < editTexts.size(); i++) {
            EditHolder editHolder = new EditHolder();
            editHolder.isNull = false;
            editTexts.get(i).setTag(editHolder);

        }
    }


    /**
     * Must be called after construction so the tags exist. Calling it twice adds a second watcher
     * to each field.
     */
    public void setCompleteInfoListener(CompleInfoInput compleInfoInput) {

        this.compleInfoInput = compleInfoInput;
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            editText.addTextChangedListener(new mTextWatcher(editText, editTexts));
        }


    }

    public interface CompleInfoInput {

        public void completeProcess();

        public void unCompleteProcess();
    }


    private class mTextWatcher implements TextWatcher {

        public mTextWatcher(EditText editText, List<EditText> editTexts) {
            this.editTexts = editTexts;
            this.currentEditText = editText;
        }

        public EditText currentEditText;
        public List<EditText> editTexts;

        public int preCount = 0;

        //文本改变之前执行
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Records how many characters the edit is about to replace; afterTextChanged reads
            // this value.
            preCount = i1;
        }

        //改变时执行 可监控添加 删除 替换
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {


            if (editable.length() == 0) {

                ((EditHolder) currentEditText.getTag()).isNull = false;

                if (compleInfoInput != null) {
                    compleInfoInput.unCompleteProcess();
                }
            } else {
                ((EditHolder) currentEditText.getTag()).isNull = true;


                // Only edits that replaced nothing, such as typing or pasting into a caret, start
                // the check. A replacement that leaves text behind does not start it.
                if (preCount == 0) {

                    Thread mThread = new Thread() {
                        @Override
                        public void run() {


                            isCompleteInfo = false;
                            // The loop ends with isCompleteInfo true only when every flag is true;
                            // the first unfilled field breaks out with false. An empty list leaves
                            // it false.
                            for (int i = 0; i < editTexts.size(); i++) {

                                if (!((EditHolder) editTexts.get(i).getTag()).isNull) {
                                    isCompleteInfo = false;
                                    break;
                                } else {
                                    isCompleteInfo = true;
                                }

                            }

                            if (isCompleteInfo)

                            {
                                // Called on a ThreadPool worker thread, not on the thread that
                                // delivered the edit.
                                compleInfoInput.completeProcess();
                            }

                        }
                    };
                    ThreadPool.threadPool.submit(mThread);

                }


            }


        }

    }

    private class EditHolder {

        public boolean isNull = false;
    }

}
