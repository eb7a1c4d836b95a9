/*
 * Reads every file in the additional assets folder whose name ends in "card" and parses each into
 * cards. For each file it prints the path, the card count and the card list, then it prints the
 * total number of cards across all files.
 */
package ru.evvalin.archmage.model.test;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.helper.CardUtil;
import ru.evvalin.archmage.model.helper.IOUtils;

public class ReadCardTest {
    public static void main(String[] arg) throws IOException {
        new ReadCardTest().readCardFile();

    }

    private void readCardFile() throws IOException {
        File[] files = IOUtils.fileList("assets/additional", new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches by suffix only, so a name ending in "card" without a dot also passes.
                return name.endsWith("card");
            }
        });

        ArrayList<Card> cardList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String cardsData = IOUtils.readFile(file);
            ArrayList<Card> readedCardList = CardUtil.parseCards(cardsData);
            System.out.println("read file " + file.getAbsolutePath());
            System.out.println("cards count " + readedCardList.size());
            System.out.println("cards\r\n " + readedCardList);
            // Cards from every file are gathered here so the final total sums all files.
            cardList.addAll(readedCardList);
        }
        System.out.println("total card readed: " + cardList.size());

    }
}
