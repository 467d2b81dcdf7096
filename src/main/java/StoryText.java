/**
 * Holds the game's dialog and story text as constant string arrays; as interface fields they are
 * implicitly public, static and final. A class implementing the interface can use them
 * unqualified. The four dialog arrays are broken into short pieces of at most about twenty
 * characters, and jackDialog includes one empty entry. The description, prologue, saga and
 * epilogue arrays each hold a single element with a whole paragraph. Those paragraphs contain no
 * line breaks, so any display has to wrap them itself.
 */
public interface StoryText {
	
	
	static final String[] introDialog ={
		"Hi Little Boy. Wanna",
		"take a chance with",
		"this old jumbler?",
		"C'mon kid! With",
		"these smart eyes,",
		"you can win 100",
		"bucks easy!",
		"Cut the Mambo",
		"Jambo! I already",
		"know you are one",
		"of the \"3 KINGS\" !",
		"I need to beat you",
		"to win the Euro",
		"Championship.",
		"Lets fight !",
		"Hahaha! OK little",
		"Boy. Lets see if",
		"your eyes are so",
		"fast as your mouth.",
		"Where is the ball ?!",
		"huahua!"};
	
	static final String[] kingsDialog ={
		"This isn't a kid's",
		"place. Get out of",
		"here!",
		"I Already beat your",
		"friend \"K3\". I hope",
		"you play better,",
		"cause I expect",
		"more from one of ",
		"the famous",
		"\"3 KINGS\"!",
		"So. You are the",
		"little lucky",
		"\"newbie\"... Humph!",
		"beginners luck, boy.",
		"Let see if you",
		"can defeat the",
		"Great KING COBRA!",
		"Prepare yourself!",
		};
	
	static final String[] barDialog ={
		"Señor, This bar is",
		"closed for kids.",
		"You are too young",
		"to try tequila.",
		"huahua.",
		"The only taste",
		"that I want to try,",
		"is the taste of",
		"Victory, \"KING ONE\"!",
		"I was expecting",
		"you, little",
		"\"muchacho\". I'm",
		"sorry, but the",
		"only taste that I",
		"have to you, is",
		"the taste of",
		"\"derrota*!\" *lost."};
	
	static final String[] jackDialog ={
		"So, you are the",
		"Little Jack",
		"\"2 fast eyes\", huh?",
		"I'm sorry for your",
		"dad, kid. Really!",
		"But I think he",
		"wasn't a good loser.",
		"Hahaha!",
		"So, Let's see what",
		"kind of loser",
		"\"you are\"",
		"Mr. \"chicken\"!",
		"Like your father:",
		"Strong outside, but",
		"a crying baby",
		"inside...",
		"hahahaha!",
		"",
		"Prepare yourself",
		"to cry. Mini Jack!"};
	
	static final String[] gameDescription = {
		"W.I.B game - Where is the ball? An ancient popular game named \"W.I.B\", meaning \"Where Is the Ball?\". This game was created by a Greek philosopher thousands of years ago to develop mental rationality and agility. The struggle of a family of players to carry on the integrity of \"WIB\" was called the \"Gambler Saga\" and started with one of the greatest myths of this sport, Mr. Jack \"2 fast eyes\"."		
	};
	
	static final String[] prologue = {
		"PROLOGUE Mr. Jack \"2 fast Eyes\" was a famous \"WIB\" champion till he was defeated by the European Champion \"Mr. Eagle\", one of the best worldwide players. Mr. \"Eagle\" was better. He was a young and fast \"Jumbler\" and he beats Mr. Jack 3 x 0 and humiliated him a lot, in front of millions of people. And so the era of  Mr. \"2 fast eyes\" came to the end. So he died. And left 3 sons. The youngest one, little Jack was only 5 years old."		
	};
	
	static final String[] saga = {
		"THE SAGA At the age of 8, little Jack starts to play WIB against his little friends. Guess what ? The boy can play! 2 years later he became the youngest professional player in the world! Someone told him the real story  about his father and how he was beaten by Mr. Eagle. While the young Jack was making progress and getting admiration from the crowd, Mr. Eagle used his champion’s prestige and influence to make the WIB a game moved by money, corruption and trickery. Eagle was suspected to have formed a criminal organization that forced champions to loose games to favor bets. Behinde this dreadful organization possibly managed by Mr. Eagle there were also the \"3 kings\", ex WIB champions that had shared Mr. Eagle’s iniquity."
	};
	
	static final String[] epilogue = {
		"The Gambler SAGA To put an end on Mr. Eagle’s terror era and revenge his father Little Jack had to travel around the world and find the 3 kings defeat them and so defeat the dangerous Mr. Eagle, bringing back the WIB’s golden years. Visit www.ballgame.example to know more about Gambler Saga World! And download exclusive gifts!"		
	};
	
}
