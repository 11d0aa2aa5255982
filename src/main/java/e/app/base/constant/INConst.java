package e.app.base.constant;

import com.priraro.parser.App;

import java.io.File;

public class INConst {
    /** Folder where files for online play are downloaded. */
    public static final String LOCAL_SAVE_PATH = App.getContext().getCacheDir() + "/offline/";

    static {
        new File(LOCAL_SAVE_PATH).mkdirs();
    }
}
