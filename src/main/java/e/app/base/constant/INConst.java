package e.app.base.constant;

import com.priraro.parser.App;

public class INConst {
    /** Folder where files for online play are downloaded. */
    public static final String LOCAL_SAVE_PATH = App.getContext().getCacheDir() + "/offline/";
}
