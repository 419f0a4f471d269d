package com.realsil.sdk.dfu.q;

import com.realsil.sdk.dfu.a0.c_2;
import com.realsil.sdk.dfu.binheader.BinHeaderParserA;
import com.realsil.sdk.dfu.v.j;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for the Realtek DFU SDK's bin loader (the SDK is not served): reads the file's header
 * with the tree's header parser.
 */
public class a_2 {

    public static j m(com.realsil.sdk.dfu.q.c_2 params) throws c_2 {
        try (InputStream in = new FileInputStream(params.filePath)) {
            BinHeaderParserA header = new BinHeaderParserA(in);
            header.parseHeader();
            j info = new j();
            info.n = new ArrayList<>();
            info.n.add(header);
            info.h = header.getImageDataSize() > 0 ? 0 : 1;
            return info;
        } catch (Exception e) {
            throw new c_2("can not load " + params.filePath + ": " + e);
        }
    }
}
